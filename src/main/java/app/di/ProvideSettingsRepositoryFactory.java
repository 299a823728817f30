package app.di;

import component.AppComponent;

import com.google.gson.Gson;
import location.LocationProvider;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for LocationProvider. Each get() builds a new provider from the component's
 * OkHttpClientFactory and the injected Gson.
 */
@DaggerGenerated
public final class ProvideSettingsRepositoryFactory implements Factory<LocationProvider> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public final Provider<Gson> jsonParserProvider;

    public ProvideSettingsRepositoryFactory(AppModule module,
            Provider<AppComponent> appComponentProvider,
            Provider<Gson> jsonParserProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
        this.jsonParserProvider = jsonParserProvider;
    }

    @Override
    public LocationProvider get() {
        // AppComponent is resolved before Gson, following argument order. A null result
        // throws NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideSettingsRepository(appComponentProvider.get(), jsonParserProvider.get()));
    }
}
