/*
 * Encodes a bitmap resource into a byte array as JPEG at quality 100 through an in-memory stream,
 * and returns it wrapped as a bytes resource.
 */
package image.transcode;

import android.graphics.Bitmap;

import app.image.cache.Options;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

import com.bumptech.glide.load.engine.Resource;

/**
 * An {@link ResourceTranscoder} that converts bitmaps into byte arrays using
 * {@link Bitmap#compress(Bitmap.CompressFormat, int, java.io.OutputStream)}.
 */
public class BitmapBytesTranscoder implements ResourceTranscoder<Bitmap, byte[]> {
  public final Bitmap.CompressFormat format;
  public final int quality;


  public BitmapBytesTranscoder() {
    this.format = Bitmap.CompressFormat.JPEG;
    this.quality = 100;
  }

  @Override
  public Resource<byte[]> transcode(Resource<Bitmap> bitmap, Options options) {
    final ByteArrayOutputStream os = new ByteArrayOutputStream();
    bitmap.get().compress(format, quality, os);
    // Recycling comes only after compress, because by then the bytes are already in the stream and
    // releasing the bitmap resource cannot change the result.
    bitmap.recycle();
    return new BytesResource(os.toByteArray());
  }
}
