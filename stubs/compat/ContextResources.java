// Stands for the parts of androidx.core.content.ContextCompat that DrawableLoader reaches and the
// library keeps private: its lock object (sLock) and the package-private Api21Impl.getDrawable.
package compat;

import android.content.Context;
import android.graphics.drawable.Drawable;

public final class ContextResources {
  public static final Object lock = new Object();

  private ContextResources() {}

  public static final class DrawableAccess {
    private DrawableAccess() {}

    public static Drawable getDrawable(Context context, int id) {
      return context.getDrawable(id);
    }
  }
}
