package image.transcode;

import app.image.cache.Options;

import com.bumptech.glide.load.engine.Resource;

/**
 * A resource transcoder that does nothing and returns the resource it is given.
 *
 */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  /**
   * Stateless, so one shared instance serves every resource type.
   */
  public static final UnitTranscoder<?> instance = new UnitTranscoder<>();

  @Override
  public Resource<Z> transcode(Resource<Z> toTranscode, Options options) {
    return toTranscode;
  }
}
