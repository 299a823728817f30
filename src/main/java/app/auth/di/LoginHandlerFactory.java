/*
 * Wires the LoginService by passing the resolved inputs to the module's provideLoginService on
 * each get() call. The SubscriberApi and AuthLogoutClient types are what HandlerFactory and
 * ClientFactory yield, both built on an EventLogger. The CookieJar type is TokenFactory's, built
 * from an AuthManager. So the AuthManager type reaches this factory both directly and through the
 * cookie jar.
 */
package app.auth.di;

import android.content.Context;

import app.login.AuthManager;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.api.v2.AuthLogoutClient;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import okhttp3.CookieJar;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * The LoginService combines the subscriber API, the logout client, the session and the CookieJar
 * with the context.
 */
@DaggerGenerated
public final class LoginHandlerFactory implements Factory<LoginService> {
  public final AuthModule module;

  public final Provider<Context> contextProvider;

  public final Provider<SubscriberApi> apiHandlerProvider;

  public final Provider<AuthLogoutClient> apiProvider;

  public final Provider<AuthManager> sessionProvider;

  public final Provider<CookieJar> tokenProvider;

  public LoginHandlerFactory(AuthModule module, Provider<Context> contextProvider,
      Provider<SubscriberApi> apiHandlerProvider, Provider<AuthLogoutClient> apiProvider,
      Provider<AuthManager> sessionProvider, Provider<CookieJar> tokenProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.apiHandlerProvider = apiHandlerProvider;
    this.apiProvider = apiProvider;
    this.sessionProvider = sessionProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public LoginService get() {
    // A null LoginService from the module throws NullPointerException; no instance is kept between
    // calls.
    return Preconditions.checkNotNullFromProvides(module.provideLoginService(contextProvider.get(), apiHandlerProvider.get(), apiProvider.get(), sessionProvider.get(), tokenProvider.get()));
  }
}
