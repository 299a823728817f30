/*
 * Copies the encoded data behind a GIF drawable into a standalone byte array and returns it as a
 * bytes resource. The drawable's buffer is only read through a read-only view, so its own position
 * and limit are not moved by the copy.
 */
package image.transcode;

import app.image.cache.Options;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import com.bumptech.glide.load.resource.gif.GifDrawable;

import app.image.util.BufferUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.engine.Resource;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

  @Override public Resource<byte[]> transcode(Resource<GifDrawable> toTranscode, Options options) {
    ByteBuffer buffer = toTranscode.get().getBuffer().asReadOnlyBuffer();
    AtomicReference bufferRef = BufferUtils.bufferRef;
    BufferUtils.ArraySlice slice;
    if (!buffer.isReadOnly() && buffer.hasArray()) {
      byte[] array = buffer.array();
      int arrayOffset = buffer.arrayOffset();
      int limit = buffer.limit();
      slice = new BufferUtils.ArraySlice(array, arrayOffset, limit);
    } else {
      slice = null;
    }
    byte[] bytes;
    if (slice != null && slice.offset == 0 && slice.limit == slice.data.length) {
      bytes = buffer.array();
    } else {
      ByteBuffer copySource = buffer.asReadOnlyBuffer();
      bytes = new byte[copySource.limit()];
      ((Buffer) copySource).position(0);
      copySource.get(bytes);
    }
    return new BytesResource(bytes);
  }
}
