/*
 * Dagger factory for OkHttpClientFactory: get() resolves AppComponent and returns the component's
 * factory through AppModule.provideServiceLocator. A null result throws NullPointerException, and
 * nothing is stored between calls.
 */
package app.di;

import component.AppComponent;

import app.auth.net.OkHttpClientFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideServiceLocatorFactory implements Factory<OkHttpClientFactory> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideServiceLocatorFactory(AppModule module,
            Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public OkHttpClientFactory get() {
        return Preconditions.checkNotNullFromProvides(module.provideServiceLocator(appComponentProvider.get()));
    }
}
