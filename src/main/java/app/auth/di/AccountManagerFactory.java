/*
 * Builds an AccountManager by passing the Context from contextProvider to the module's
 * provideAccountManager, and resolves the context anew on every get() call instead of caching
 * either object.
 */
package app.auth.di;

import android.accounts.AccountManager;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class AccountManagerFactory implements Factory<AccountManager> {
  public final AuthModule module;

  public final Provider<Context> contextProvider;

  public AccountManagerFactory(AuthModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AccountManager get() {
    // A null result from the module throws NullPointerException here instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.provideAccountManager(contextProvider.get()));
  }
}
