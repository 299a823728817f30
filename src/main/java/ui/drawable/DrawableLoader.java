/*
 * Loads a drawable resource from a package context. It tries AppCompat's loader with the given
 * theme first and falls back to the framework Resources lookup when AppCompat is off, its classes
 * are missing, or it cannot find the resource.
 */
package ui.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.DrawableRes;

import compat.ContextResources;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.view.ContextThemeWrapper;
import values.ResourceValues;

import java.lang.ThreadLocal;

public final class DrawableLoader {

    /**
     * Shared across threads. Once a missing AppCompat class clears it, every later call goes
     * straight to the framework lookup.
     */
    public static volatile boolean appCompatEnabled = true;

    private DrawableLoader() {}

    public static Drawable loadDrawable(Context context, Context packageContext, @DrawableRes int resId,
                Resources.Theme theme) {
        try {
            if (appCompatEnabled) {
                // A null theme uses the package context as it is; otherwise the theme is applied
                // through a wrapper.
                Context ctx = theme == null ? packageContext : new ContextThemeWrapper(packageContext, theme);
                return AppCompatResources.getDrawable(ctx, resId);
            }
        } catch (NoClassDefFoundError e) {
            appCompatEnabled = false;
        } catch (IllegalStateException e) {
            // The exception is rethrown when the caller's own package failed. For another package,
            // ContextResources loads the drawable instead.
            if (context.getPackageName().equals(packageContext.getPackageName()))
                throw e;
            Object lock = ContextResources.lock;
            return ContextResources.DrawableAccess.getDrawable(packageContext, resId);
        } catch (Resources.NotFoundException ex) {
            // fall back to the plain resources lookup below
        }
        // Reached when AppCompat is disabled, just failed to load, or did not find the resource; a
        // null theme uses the package context's own theme.
        Resources.Theme drawTheme = theme == null ? packageContext.getTheme() : theme;
        Resources resources = packageContext.getResources();
        ThreadLocal<TypedValue> tempValue = ResourceValues.tempValue;
        return resources.getDrawable(resId, drawTheme);
    }
}
