/*
 * Assembles an OkHttpClientFactory from an AuthManager, a StorageService, a CookieJar and a
 * boolean through the module's provideClientCreator. Its output is the input type of
 * ConfigDependentFactory, which turns it into the EventLogger used to build the API interfaces in
 * this package.
 */
package app.auth.di;

import app.auth.net.OkHttpClientFactory;
import app.login.AuthManager;
import defaults.StorageService;
import okhttp3.CookieJar;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class FlagFactory implements Factory<OkHttpClientFactory> {
  public final AuthModule module;

  public final Provider<AuthManager> sessionProvider;

  public final Provider<StorageService> prefsProvider;

  public final Provider<CookieJar> tokenProvider;

  /**
   * Boxed Boolean that get() unboxes, so a provider returning null throws NullPointerException
   * before the module is called.
   */
  public final Provider<Boolean> booleanProvider;

  public FlagFactory(AuthModule module, Provider<AuthManager> sessionProvider,
      Provider<StorageService> prefsProvider, Provider<CookieJar> tokenProvider,
      Provider<Boolean> booleanProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.prefsProvider = prefsProvider;
    this.tokenProvider = tokenProvider;
    this.booleanProvider = booleanProvider;
  }

  @Override
  public OkHttpClientFactory get() {
    return Preconditions.checkNotNullFromProvides(module.provideClientCreator(sessionProvider.get(), prefsProvider.get(), tokenProvider.get(), booleanProvider.get().booleanValue()));
  }
}
