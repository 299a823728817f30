/*
 * Resolving AppComponent may run provideAppComponent, which in turn needs application settings,
 * analytics and the debug flag. If the module returns null, the non-null check throws
 * NullPointerException instead of handing null to injection sites.
 */
package app.di;

import component.AppComponent;

import okhttp3.CookieJar;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for CookieJar. Each get() resolves AppComponent and delegates to the module without
 * caching.
 */
@DaggerGenerated
public final class ProvideApiClientFactory implements Factory<CookieJar> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideApiClientFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public CookieJar get() {
        return Preconditions.checkNotNullFromProvides(module.provideApiClient(appComponentProvider.get()));
    }
}
