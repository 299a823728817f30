package app.image.cache;

import java.io.File;

/**
 * Implementations report success through encode's boolean result rather than by throwing.
 */
public interface FileEncoder<T> {
  /**
   * Encodes the given data into the given File.
   *
   * @param data The resource to save.
   * @param file The File to save it to.
   * @param options A set of options for encoding.
   */
  boolean encode(T data, File file, Options options);
}
