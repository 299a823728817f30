/*
 * Creates an AuthManager from a Context and SignOnClientParams through the module's
 * provideAuthManager; AuthManager is in turn an input type of TokenFactory, FlagFactory and
 * several login factories in this package.
 */
package app.auth.di;

import android.content.Context;

import app.login.AuthManager;
import app.login.SignOnClientParams;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ContextSettingsFactory implements Factory<AuthManager> {
  public final AuthModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SignOnClientParams> settingsProvider;

  public ContextSettingsFactory(AuthModule module, Provider<Context> contextProvider,
      Provider<SignOnClientParams> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public AuthManager get() {
    // Java evaluates arguments left to right, so the context is resolved before the settings; a
    // null AuthManager throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideAuthManager(contextProvider.get(), settingsProvider.get()));
  }
}
