package com.ixlevik;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test host: Retrofit picks its platform once, by looking for the Dalvik VM, and only on Android hands its
 * callbacks to the main thread. Before the app starts, Retrofit is loaded while the VM name says Dalvik, so the
 * app's callbacks run on the main looper as on a device. The name is given back at once, so that OkHttp (which
 * asks the same) keeps the JVM's TLS.
 */
public class RetrofitAsOnAndroid implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
