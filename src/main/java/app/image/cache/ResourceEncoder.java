package app.image.cache;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for writing data from a resource to a File.
 *
 */
public interface ResourceEncoder<T> extends FileEncoder<Resource<T>> {
  /**
   * Lets the encoding strategy depend on the supplied options.
   */
  @NonNull
  com.bumptech.glide.load.EncodeStrategy getEncoder(@NonNull Options options);
}
