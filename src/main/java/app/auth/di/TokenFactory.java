/*
 * Derives the CookieJar from an AuthManager through the module's provideCookieJar. FlagFactory,
 * LoginHandlerFactory, ServiceFactory and SessionFactory all take that jar type as input, so
 * cookie handling follows whatever AuthManager this factory receives.
 */
package app.auth.di;

import app.login.AuthManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.CookieJar;

@DaggerGenerated
public final class TokenFactory implements Factory<CookieJar> {
  public final AuthModule module;

  public final Provider<AuthManager> sessionProvider;

  public TokenFactory(AuthModule module, Provider<AuthManager> sessionProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
  }

  /**
   * The CookieJar comes from provideCookieJar using the current AuthManager. A null result throws
   * NullPointerException.
   */
  @Override
  public CookieJar get() {
    return Preconditions.checkNotNullFromProvides(module.provideCookieJar(sessionProvider.get()));
  }
}
