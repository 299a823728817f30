/*
 * Resolves android.os.SystemProperties and its get(String, String) method once, into the shared
 * instance.
 */
package app.platform;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

/**
 * Resolves the accessors of android.os.SystemProperties through reflection.
 */
public class SystemPropertiesReader {

  public Class<?> systemPropertiesClass;
  public Method getProperty;

  public static final SystemPropertiesReader instance = new SystemPropertiesReader(null);
  /**
   * Any lookup failure is swallowed, leaving the fields null or partly set, so callers must check
   * them before use.
   */
  public SystemPropertiesReader(ClassLoader classLoader) {
    try {
      loadSystemProperties(null);
    } catch (Exception e) {}
  }

  @SuppressLint("PrivateApi")
  public void loadSystemProperties(ClassLoader classLoader) throws ClassNotFoundException, NoSuchMethodException {
    if (classLoader == null) {
      classLoader = SystemPropertiesReader.class.getClassLoader();
    }
    systemPropertiesClass = classLoader.loadClass("android.os.SystemProperties");
    getProperty = systemPropertiesClass.getMethod("get", new Class[]{String.class, String.class});
    // The result of this lookup is discarded. It only makes the call throw when getBoolean is
    // missing, and by then both fields are already assigned.
    systemPropertiesClass.getMethod("getBoolean", String.class, boolean.class);
  }
}
