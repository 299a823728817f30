/*
 * Dagger factory for ConnectivityHelper. get() resolves ConnectivityManager first and AppComponent
 * second, following argument order. AppModule.provideNetworkMonitor then builds a new helper from
 * the manager and the component's OkHttpClientFactory. A null result throws NullPointerException;
 * nothing is cached here.
 */
package app.di;

import android.net.ConnectivityManager;

import component.AppComponent;

import app.util.ConnectivityHelper;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideNetworkMonitorFactory implements Factory<ConnectivityHelper> {
    public final AppModule module;

    public final Provider<ConnectivityManager> connectivityManagerProvider;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideNetworkMonitorFactory(AppModule module,
            Provider<ConnectivityManager> connectivityManagerProvider,
            Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.connectivityManagerProvider = connectivityManagerProvider;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public ConnectivityHelper get() {
        return Preconditions.checkNotNullFromProvides(module.provideNetworkMonitor(connectivityManagerProvider.get(), appComponentProvider.get()));
    }
}
