package app.image.cache;

import androidx.annotation.NonNull;

import y3.w_2;

/**
 * An interface for writing data from a resource to a File.
 *
 */
public interface ResourceEncoder<T> extends FileEncoder<w_2<T>> {
  /**
   * Lets the encoding strategy depend on the supplied options.
   */
  @NonNull
  com.bumptech.glide.load.c_2 getEncoder(@NonNull Options options);
}
