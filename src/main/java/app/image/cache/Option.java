package app.image.cache;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.util.Objects;

/**
 * A key for use with any {@link Key} implementation, that allows applying a single value to a
 * single message digest in some pre-defined way for a single key string.
 */
public final class Option<T> {

  /**
   * Equality and hashing use only the key. Options with the same key but different defaults or
   * updaters are equal and replace each other in Options.
   */
  public final String key;
  public final T defaultValue;
  public final KeyUpdater<T> updater;
  /**
   * Filled lazily by Options and volatile so other threads see it. Concurrent first use may encode
   * twice, producing the same bytes.
   */
  public volatile byte[] encodedKey;

  /**
   * One instance is shared for every type; the cast in noOpUpdater works because the value is
   * ignored.
   */
  public static final KeyUpdater<Object> NO_OP_UPDATER = new KeyUpdater<Object>() {
    @Override
    public void update(@NonNull byte[] keyBytes, @NonNull Object value,
        @NonNull MessageDigest MessageDigest) {
      // Do nothing.
    }
  };

  /**
   * Options created here add nothing to a disk cache key.
   */
  @NonNull
  public static <T> Option<T> of(@NonNull String key, T defaultValue) {
    return new Option<>(key, defaultValue, Option.<T>noOpUpdater());
  }

  public Option(@NonNull String key, T defaultValue, @NonNull KeyUpdater<T> updater) {
    // Null and empty keys are both rejected.
    if (TextUtils.isEmpty(key)) {
      throw new IllegalArgumentException("Must not be null or empty");
    }
    this.key = key;
    this.defaultValue = defaultValue;
    Objects.requireNonNull(updater, "Argument must not be null");
    this.updater = updater;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;
      return key.equals(other.key);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }

  /**
   * An interface for updating a given message digest with the given byte array key
   * and value.
   *
   * @param <T> The type of the argument to pass to
   *            {@link #update(byte[], Object, MessageDigest)}.
   */
  public interface KeyUpdater<T> {
    /**
     * Updates the given messageDigest using the key array and value.
     *
     * @param keyBytes The key to update MessageDigest with.
     * @param value The option value being encoded.
     * @param MessageDigest The MessageDigest to populate.
     */
    void update(@NonNull byte[] keyBytes, @NonNull T value, @NonNull MessageDigest MessageDigest);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  private static <T> KeyUpdater<T> noOpUpdater() {
    return (KeyUpdater<T>) NO_OP_UPDATER;
  }
}
