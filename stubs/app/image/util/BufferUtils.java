// Stands for the private members of Glide's com.bumptech.glide.util.ByteBufferUtil that
// GifDrawableBytesTranscoder reaches: BUFFER_REF (bufferRef) and SafeArray (ArraySlice). Only those.
package app.image.util;

import java.util.concurrent.atomic.AtomicReference;

public final class BufferUtils {
  public static final AtomicReference<byte[]> bufferRef = new AtomicReference<>();

  private BufferUtils() {}

  /** A byte array with the offset and limit of the buffer it backs. */
  public static final class ArraySlice {
    public final byte[] data;
    public final int offset;
    public final int limit;

    public ArraySlice(byte[] data, int offset, int limit) {
      this.data = data;
      this.offset = offset;
      this.limit = limit;
    }
  }
}
