package app.image.cache;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.load.engine.Resource;

/**
 * A function that can transform resource data.
 *
 * @param <T> The type of the resource that will be transformed.
 */
public interface ResourceTransformation<T> extends Key {

  /**
   * Transforms an input {@link Resource} into an output {@link Resource} using the given
   * width and height.
   *
   * @param context The context for the transformation.
   * @param resource The resource to transform.
   * @param outWidth The ideal width of the transformed resource.
   * @param outHeight The ideal height of the transformed resource.
   */
  Resource<T> transform(@NonNull Context context, @NonNull Resource<T> resource,
      int outWidth, int outHeight);
}
