/*
 * Dagger factory for AuthManager: get() resolves AppComponent and returns what
 * AppModule.provideSessionStore takes from it. A null result throws NullPointerException, and
 * nothing is stored between calls.
 */
package app.di;

import component.AppComponent;

import app.login.AuthManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideSessionStoreFactory implements Factory<AuthManager> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideSessionStoreFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public AuthManager get() {
        return Preconditions.checkNotNullFromProvides(module.provideSessionStore(appComponentProvider.get()));
    }
}
