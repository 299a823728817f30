package app.di;

import component.AppComponent;

import network.ApiClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for ApiClient. Each get() resolves AppComponent and delegates to the module without
 * caching.
 */
@DaggerGenerated
public final class ProvideApiClientFactory implements Factory<ApiClient> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideApiClientFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public ApiClient get() {
        // A null result from the module throws NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.provideApiClient(appComponentProvider.get()));
    }
}
