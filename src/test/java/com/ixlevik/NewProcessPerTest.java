package com.ixlevik;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test host: Android runs the app in a new process each time, while Robolectric runs every test in one JVM, where
 * androidx and the app keep their process-wide state in statics. Before each test's Application is created,
 * androidx.startup, the process lifecycle, FileProvider's roots, the view models' factory and the app's
 * ApplicationSettings start over as in a new process: ProcessLifecycleOwner then follows this test's activities (once
 * StartApp has created the manifest's providers) and tells only this test's observers, FileProvider shares files from
 * this test's directories, view models get this test's Application, and the settings are read from this test's
 * preferences.
 */
public class NewProcessPerTest implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            set(Class.forName("androidx.startup.AppInitializer", true, loader), null, "sInstance", null);
            set(Class.forName("com.ixlevik.sdk.ApplicationSettings", true, loader), null, "instance", null);
            set(Class.forName("androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", true, loader), null, "sInstance", null);
            Class<?> owner = Class.forName("androidx.lifecycle.ProcessLifecycleOwner", true, loader);
            Object process = owner.getMethod("get").invoke(null);
            Object registry = Class.forName("androidx.lifecycle.LifecycleRegistry", true, loader)
                    .getConstructor(Class.forName("androidx.lifecycle.LifecycleOwner", true, loader)).newInstance(process);
            set(owner, process, "registry", registry);
            set(owner, process, "startedCounter", 0);
            set(owner, process, "resumedCounter", 0);
            set(owner, process, "pauseSent", true);
            set(owner, process, "stopSent", true);
            ((AtomicBoolean) field(Class.forName("androidx.lifecycle.LifecycleDispatcher", true, loader), "initialized").get(null)).set(false);
            ((Map<?, ?>) field(Class.forName("androidx.core.content.FileProvider", true, loader), "sCache").get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws ReflectiveOperationException {
        field(type, name).set(target, value);
    }
}
