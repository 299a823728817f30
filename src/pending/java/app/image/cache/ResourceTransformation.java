package app.image.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import y3.w_2;

/**
 * A function that can transform resource data.
 *
 * @param <T> The type of the resource that will be transformed.
 */
public interface ResourceTransformation<T> extends Key {

  /**
   * Transforms an input {@link w_2} into an output {@link w_2} using the given
   * width and height.
   *
   * @param context The context for the transformation.
   * @param resource The resource to transform.
   * @param outWidth The ideal width of the transformed resource.
   * @param outHeight The ideal height of the transformed resource.
   */
  w_2<T> transform(@NonNull Context context, @NonNull w_2<T> resource,
      int outWidth, int outHeight);
}
