/*
 * Dagger factory for WifiManager: get() resolves Context and returns the system service from
 * AppModule.provideWifiManager. If the lookup yields null, the non-null check throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;
import android.net.wifi.WifiManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideWifiManagerFactory implements Factory<WifiManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideWifiManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public WifiManager get() {
        return Preconditions.checkNotNullFromProvides(module.provideWifiManager(contextProvider.get()));
    }
}
