package app.platform;

import android.content.ContextWrapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Looks up the initial application context through android.app.AppGlobals via reflection.
 * The context stays null when the lookup fails.
 */
public class AppContextLocator {

  /**
   * Stays null unless the reflective lookup succeeds and returns a value.
   */
  public ContextWrapper context;

  /**
   * The reflection exceptions in the throws clause are all caught inside, so this constructor
   * never raises them.
   */
  public AppContextLocator() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException,
          InvocationTargetException {
    this.context = null;
    try {
      Class<?> clazz = Class.forName("android.app.AppGlobals");
      Method method = clazz.getDeclaredMethod("getInitialApplication");
      context = (ContextWrapper) method.invoke(null);
    }
    catch (ClassNotFoundException e) {
      // ignore
    }
    catch (NoSuchMethodException e) {
      // ignore
    }
    catch (IllegalAccessException e) {
      // ignore
    }
    catch (InvocationTargetException e) {
      // ignore
    }
  }

  public String getPackageName() {
    if (context != null) {
      return context.getPackageName();
    }
    // Without a context the result is an empty string, never null.
    return "";
  }
}
