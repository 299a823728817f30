/*
 * Dagger factory for AccountManager: get() resolves AppComponent, passes it to
 * AppModule.provideAccountManager and returns the result. A null result throws
 * NullPointerException, and no result is kept, so each call repeats the lookup.
 */
package app.di;

import android.accounts.AccountManager;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideAccountManagerFactory implements Factory<AccountManager> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideAccountManagerFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public AccountManager get() {
        return Preconditions.checkNotNullFromProvides(module.provideAccountManager(appComponentProvider.get()));
    }
}
