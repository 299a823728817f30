/*
 * Creates the LoginPublicApi type consumed by RepositoryFactory and StoreFactory by passing an
 * EventLogger and a CookieJar to the module's provideLoginPublicApi. ApiClientFactory,
 * ClientFactory and HandlerFactory need only the EventLogger. This factory also takes the
 * CookieJar, which ties it to the AuthManager that TokenFactory builds the jar from.
 */
package app.auth.di;

import app.jwt.EventLogger;
import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import okhttp3.CookieJar;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class SessionFactory implements Factory<LoginPublicApi> {
  public final AuthModule module;

  public final Provider<EventLogger> clientProvider;

  public final Provider<CookieJar> tokenProvider;

  public SessionFactory(AuthModule module, Provider<EventLogger> clientProvider,
      Provider<CookieJar> tokenProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.tokenProvider = tokenProvider;
  }

  /**
   * The EventLogger and the CookieJar are both fetched per call. A null LoginPublicApi from the
   * module throws NullPointerException.
   */
  @Override
  public LoginPublicApi get() {
    return Preconditions.checkNotNullFromProvides(module.provideLoginPublicApi(clientProvider.get(), tokenProvider.get()));
  }
}
