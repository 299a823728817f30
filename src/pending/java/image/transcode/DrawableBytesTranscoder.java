/*
 * Turns a drawable resource into bytes by delegating on its runtime type. A bitmap drawable's
 * bitmap is rewrapped with the bitmap pool and handed to the bitmap transcoder, and a GIF drawable
 * resource is handed to the GIF transcoder unchanged. Any other drawable gives null.
 */
package image.transcode;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.image.cache.Options;

import app.image.bitmap.BitmapResources;

import app.pool.ResourcePool;

import app.image.gif.GifDrawable;

import app.transcoder.Transcoder;

import app.image.resource.Resource;

import app.image.pool.BitmapPool;

/**
 * An {@link ResourceTranscoder} that converts {@link android.graphics.drawable.Drawable}s to bytes.
 * Bitmap drawables go through the bitmap transcoder and GIF drawables through the GIF transcoder.
 * Otherwise returns {@code null}.
 */
public final class DrawableBytesTranscoder implements ResourceTranscoder<Drawable, byte[]> {
  public final Object bitmapTranscoder;
  public final Object gifTranscoder;
  public final Object bitmapPool;

  /**
   * This constructor supplies a GifDrawableBytesTranscoder for GIFs. The pool must be a BitmapPool
   * and the transcoder a ResourceTranscoder, because transcode casts them.
   */
  public DrawableBytesTranscoder(ResourcePool pool, Transcoder transcoder) {
    this.bitmapPool = pool;
    this.bitmapTranscoder = transcoder;
    this.gifTranscoder = new GifDrawableBytesTranscoder();
  }

  public DrawableBytesTranscoder(BitmapPool pool, ResourceTranscoder bitmapTranscoder, ResourceTranscoder gifTranscoder) {
    this.bitmapPool = pool;
    this.bitmapTranscoder = bitmapTranscoder;
    this.gifTranscoder = gifTranscoder;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Drawable> t, Options options) {
    Drawable drawable = t.get();
    if(drawable instanceof BitmapDrawable) {
        return ((ResourceTranscoder) this.bitmapTranscoder).transcode(BitmapResources.obtain( ((BitmapDrawable)drawable).getBitmap() , (BitmapPool) this.bitmapPool), options);
    } else {
      if (drawable instanceof GifDrawable) {
        return ((ResourceTranscoder) this.gifTranscoder).transcode(t, options);
      } else {
        // Callers must handle a null result for drawables of other types.
        return null;
      }
    }
  }
}
