// Stands for the private androidx.core.content.res.ResourcesCompat.sTempTypedValue that
// DrawableLoader reads.
package values;

import android.util.TypedValue;

public final class ResourceValues {
  public static final ThreadLocal<TypedValue> tempValue = new ThreadLocal<>();

  private ResourceValues() {}
}
