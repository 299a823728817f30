/*
 * Adapts an already loaded Drawable to the image cache's decoder interface: decode wraps a
 * non-null source in a SimpleDrawableResource, without scaling, and returns null for a null
 * source.
 */
package ui.drawable;

import android.graphics.drawable.Drawable;

import app.image.cache.Options;
import app.image.cache.ResourceDecoder;

import com.bumptech.glide.load.engine.Resource;

public class DrawableDecoder implements ResourceDecoder {
    @Override
    public Resource decode(Object source, int width, int height, Options options) {
        Drawable drawable = (Drawable) source;
        return drawable != null ? new SimpleDrawableResource(drawable) : null;
    }

    @Override
    public boolean handles(Object source, Options options) {
        Drawable d = (Drawable) source;
        return true;
    }
}
