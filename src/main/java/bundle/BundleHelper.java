/*
 * Wraps one Bundle together with an element class so lists and single values can be stored and
 * read without casts at the call site. List methods pick the Bundle call from the class given at
 * construction, while put picks it from the runtime class of each value.
 */
package bundle;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Typed reads and writes of one Bundle for values of one class: Strings, Parcelables and
 * Serializables, and lists of them.
 */
public class BundleHelper<T> {
    public final Bundle bundle;
    public final Class<T> type;

    public BundleHelper(Bundle bundle, Class<T> type) {
        this.bundle = bundle;
        this.type = type;
    }

    public static <T> BundleHelper<T> of(Bundle bundle, Class<T> type) {
        return new BundleHelper<>(bundle, type);
    }

    /**
     * Null when the key is absent.
     */
    @SuppressWarnings("unchecked")
    public List<T> getList(String key) {
        // String is matched exactly, Parcelable by assignability, and every other class falls
        // through to the Serializable read; a stored value that is not a List makes that last cast
        // throw ClassCastException.
        if (String.class.equals(type)) {
            return (List<T>) bundle.getStringArrayList(key);
        } else if (Parcelable.class.isAssignableFrom(type)) {
            return (List<T>) bundle.getParcelableArrayList(key);
        }
        return (List<T>) bundle.getSerializable(key);
    }

    @SuppressWarnings("unchecked")
    public void putList(String key, List<T> list) {
        if (String.class.equals(type)) {
            // Bundle's list setters require an ArrayList, so the list is copied into one; a null
            // list stores a null entry under the key.
            bundle.putStringArrayList(key, list == null ? null : new ArrayList<>((List<String>) list));
        } else if (Parcelable.class.isAssignableFrom(type)) {
            bundle.putParcelableArrayList(key, list == null ? null : new ArrayList<>((List<Parcelable>) list));
        } else if (Serializable.class.isAssignableFrom(type)) {
            // ArrayList is itself Serializable, but writing the Bundle out works only if every
            // element is Serializable too.
            bundle.putSerializable(key, list == null ? null : new ArrayList<>(list));
        } else {
            // Any other class is refused up front instead of storing something that cannot be read
            // back.
            throw new IllegalArgumentException("Can't store a list of " + type.getName() + " in a Bundle");
        }
    }

    /**
     * A null value is stored as a null entry, so the key is present afterwards.
     */
    public void put(String key, T value) {
        // Null always goes through putString, whatever T is, so a later typed read of that key
        // also gets null.
        if (value == null || value instanceof String) {
            bundle.putString(key, (String) value);
        } else if (value instanceof Parcelable) {
            bundle.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            bundle.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Can't store a " + type.getName() + " in a Bundle");
        }
    }
}
