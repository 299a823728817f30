/*
 * Dagger factory for NativeLoginViewModelFactory: get() resolves AppComponent and returns what
 * AppModule.providePreferenceStore takes from it. A null result throws NullPointerException, and
 * no instance is kept, so each call repeats the lookup.
 */
package app.di;

import component.AppComponent;

import app.login.NativeLoginViewModelFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvidePreferenceStoreFactory implements Factory<NativeLoginViewModelFactory> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvidePreferenceStoreFactory(AppModule module,
            Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public NativeLoginViewModelFactory get() {
        return Preconditions.checkNotNullFromProvides(module.providePreferenceStore(appComponentProvider.get()));
    }
}
