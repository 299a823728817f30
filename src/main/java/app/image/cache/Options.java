package app.image.cache;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

/**
 * A set of key-value pair Options using their unique key strings.
 *
 */
public final class Options implements Key {

  /**
   * Entries are keyed by Option, so lookups compare key strings only.
   */
  public final androidx.collection.ArrayMap<Option<?>, Object> values = new com.bumptech.glide.util.CachedHashCodeArrayMap<>();

  @Override
  @SuppressWarnings("unchecked")
  public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = (Option<?>) values.keyAt(i);
      Object value = values.valueAt(i);

      // It's safe to use generics here because we have a Option only for types of the expected
      // type, T, and the updater will only be provided with values of that type.
      Option.KeyUpdater updater = option.updater;

      // Key bytes are encoded once and cached on the Option itself, shared by every Options
      // holding it.
      if (option.encodedKey == null) {
        option.encodedKey = option.key.getBytes(Key.CHARSET);
      }
      updater.update(option.encodedKey, value, messageDigest);
    }
  }

  /**
   * Returns the value set for the given {@link Option}, or the option's default value if it
   * has never been set.
   *
   * @param option The option
   * @param <T> The type of the value the {@link Option} represents.
   */
  @SuppressWarnings("unchecked")
  public <T> T get(@NonNull Option<T> option) {
    // When the check passes, the stored value is returned even if it is null. The default applies
    // only when it fails.
    return values.indexOfKey(option) >= 0 ? (T) values.getOrDefault(option, null) : option.defaultValue;
  }

  /**
   * Override matching option values or add unmatched ones from the given {@link Options}
   * into this one.
   */
  public void putAll(@NonNull Options options) {
    values.putAll((androidx.collection.SimpleArrayMap<Option<?>, Object>) options.values);
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;
      // Equal only when every option and its set value match.
      return values.equals(other.values);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
