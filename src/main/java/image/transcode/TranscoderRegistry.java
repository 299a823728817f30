package image.transcode;

import java.util.ArrayList;
import java.util.List;

/**
 * A registry for {@link ResourceTranscoder}s that converts between different types of resources.
 */
public class TranscoderRegistry {
  public final List<TranscoderEntry<?, ?>> transcoders = new ArrayList<>();

  /**
   * Returns a list of the {@link Class}es for which this {@link TranscoderRegistry}
   * can transcode the given input class {@link Class} into an output class {@link Class}.
   *
   * @param dataClass    The class to convert from.
   * @param transcodeClass The class to convert to.
   */
  public synchronized <Z, R> List<Class<R>> getTranscodeClasses(Class<Z> dataClass, Class<R> transcodeClass) {
    List<Class<R>> transcodeClasses = new ArrayList<>();
    // When the data already is of the target type, only that class is returned and the entries are
    // not consulted.
    if(transcodeClass.isAssignableFrom(dataClass)) {
        transcodeClasses.add(transcodeClass);
        return transcodeClasses;
    } else {
      for (TranscoderEntry<?, ?> entry : transcoders) {
        if (entry.handles(dataClass, transcodeClass)) {
          // Added once per matching entry, so the list may repeat the class; it is empty when
          // nothing matches.
          transcodeClasses.add(transcodeClass);
        }
      }
    }
    return transcodeClasses;
  }

  public static final class TranscoderEntry<Z, R> {
    public final Class<Z> dataClass;
    public final Class<R> transcodeClass;
    public final ResourceTranscoder<Z, R> transcoder;

    public TranscoderEntry(Class<Z> dataClass, Class<R> transcodeClass,
                    ResourceTranscoder<Z, R> transcoder) {
      this.dataClass = dataClass;
      this.transcodeClass = transcodeClass;
      this.transcoder = transcoder;
    }

    public boolean handles(Class<?> dataClass, Class<?> transcodeClass) {
      // The input may be a subclass of the entry's data class, and the entry's output a subclass
      // of the requested one; e.g. a Bitmap-to-BitmapDrawable entry handles a Bitmap-to-Drawable
      // request.
      return this.dataClass.isAssignableFrom(dataClass) && transcodeClass.isAssignableFrom(this.transcodeClass);
    }
  }
}
