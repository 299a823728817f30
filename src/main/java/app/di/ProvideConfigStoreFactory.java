/*
 * Dagger factory for LoginViewModelFactory: get() resolves AppComponent and returns what
 * AppModule.provideConfigStore takes from it. A null result throws NullPointerException, and no
 * instance is kept between calls.
 */
package app.di;

import component.AppComponent;

import app.login.LoginViewModelFactory;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideConfigStoreFactory implements Factory<LoginViewModelFactory> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideConfigStoreFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public LoginViewModelFactory get() {
        return Preconditions.checkNotNullFromProvides(module.provideConfigStore(appComponentProvider.get()));
    }
}
