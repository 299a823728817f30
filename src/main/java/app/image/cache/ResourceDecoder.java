package app.image.cache;

import androidx.annotation.NonNull;

import java.io.IOException;

import com.bumptech.glide.load.engine.Resource;

/**
 * Interface for decoders that decode resources.
 */
public interface ResourceDecoder<T, Z> {
  /**
   * Returns true if the resource can be decoded, and false otherwise.
   *
   * @param source  The data to be decoded.
   * @param options A set of options for this decode.
   */
  boolean handles(@NonNull T source, @NonNull Options options) throws IOException;

  /**
   * Returns a decoded resource.
   *
   * @param source    The data to be decoded.
   * @param outWidth  The ideal width for the decoded resource, if applicable.
   * @param outHeight The ideal height for the decoded resource, if applicable.
   * @param options   Any additional information
   */
  Resource<Z> decode(@NonNull T source, int outWidth, int outHeight, @NonNull Options options)
      throws IOException;
}
