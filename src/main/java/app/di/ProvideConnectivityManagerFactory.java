/*
 * Dagger factory for ConnectivityManager: get() resolves Context and returns the system service
 * fetched by AppModule.provideConnectivityManager. If the service lookup yields null, the non-null
 * check throws NullPointerException.
 */
package app.di;

import android.content.Context;
import android.net.ConnectivityManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideConnectivityManagerFactory implements Factory<ConnectivityManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideConnectivityManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ConnectivityManager get() {
        return Preconditions.checkNotNullFromProvides(module.provideConnectivityManager(contextProvider.get()));
    }
}
