/*
 * Dagger factory for StorageService: get() resolves AppComponent and returns what
 * AppModule.provideStorageService takes from it. A null result throws NullPointerException, and
 * nothing is stored, so each call repeats the lookup.
 */
package app.di;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import defaults.StorageService;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideStorageServiceFactory implements Factory<StorageService> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideStorageServiceFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public StorageService get() {
        return Preconditions.checkNotNullFromProvides(module.provideStorageService(appComponentProvider.get()));
    }
}
