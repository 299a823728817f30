/*
 * Supplies the NetworkConnectivity binding, which CaptureModule.provideSensorSource fills with a
 * new ConnectivityMonitorImpl built from the Context resolved at each get() call.
 */
package com.ixlevik.module;

import android.content.Context;

import connectivity.NetworkConnectivity;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class SensorSourceFactory implements Factory<NetworkConnectivity> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public SensorSourceFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public NetworkConnectivity get() {
        // The module's ResponseFactory binding consumes this connectivity instance, and a null
        // from the module throws.
        return Preconditions.checkNotNullFromProvides(
                module.provideSensorSource(contextProvider.get()));
    }

}
