package image.transcode;

import app.image.cache.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for converting one type of resource to another.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * May return null; DrawableBytesTranscoder does so for drawables it cannot convert.
     */
    Resource<R> transcode(Resource<Z> toTranscode, Options options);
}
