package image.transcode;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.image.cache.Options;

import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;

import com.otaliastudios.cameraview.markers.AutoFocusMarker;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.Bitmap}s to
 * {@link BitmapDrawable}s linked against a particular {@link android.content.res.Resources}.
 */
public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {
    /**
     * Holds a Resources or an AutoFocusMarker depending on the constructor;
     * each method casts it to the type it needs.
     */
    public Object resources;

    public BitmapDrawableTranscoder(Resources resources) {
        this.resources = resources;
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> toTranscode, Options options) {
        // Works only after the Resources constructor; any other held type throws
        // ClassCastException here.
        Resources rs = (Resources) this.resources;
        return LazyBitmapDrawableResource.obtain(rs, toTranscode);
    }

    public BitmapDrawableTranscoder(TypedArray typedArrayWrapper) {
        AutoFocusMarker result = null;
        // Index 3 must name a class with a public no-argument constructor that implements
        // AutoFocusMarker; any failure leaves resources null.
        String className = typedArrayWrapper.getString(3);
        if(className != null) {
            try {
                Class claz = Class.forName(className);
                result = (AutoFocusMarker) claz.newInstance();
            } catch (Exception e) {
            }
        }
        this.resources = result;
    }
}
