/*
 * Builds the LoginLauncher from six inputs: Context, AuthManager, LoginService, LoginHelper,
 * SignOnClientParams and CookieSessionApi. Four of these are the types produced by
 * ContextSettingsFactory, LoginHandlerFactory, ServiceFactory and ApiClientFactory. As a result,
 * one get() call can pull in a large part of the graph. The providers are resolved on each call,
 * and their results are never stored here.
 */
package app.auth.di;

import android.content.Context;

import com.tellevel.mobile.auth.api.v2.CookieSessionApi;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;
import app.login.AuthManager;
import app.login.LoginHelper;
import app.login.SignOnClientParams;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class LoginComponentFactory implements Factory<LoginLauncher> {
  public final AuthModule module;

  public final Provider<Context> contextProvider;

  public final Provider<AuthManager> sessionProvider;

  public final Provider<LoginService> loginHandlerProvider;

  public final Provider<LoginHelper> clientProvider;

  public final Provider<SignOnClientParams> settingsProvider;

  public final Provider<CookieSessionApi> apiProvider;

  public LoginComponentFactory(AuthModule module, Provider<Context> contextProvider,
      Provider<AuthManager> sessionProvider, Provider<LoginService> loginHandlerProvider,
      Provider<LoginHelper> clientProvider, Provider<SignOnClientParams> settingsProvider,
      Provider<CookieSessionApi> apiProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.sessionProvider = sessionProvider;
    this.loginHandlerProvider = loginHandlerProvider;
    this.clientProvider = clientProvider;
    this.settingsProvider = settingsProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public LoginLauncher get() {
    // Arguments are resolved left to right in parameter order, and a null from provideLoginManager
    // throws NullPointerException instead of being returned.
    return Preconditions.checkNotNullFromProvides(module.provideLoginManager(contextProvider.get(), sessionProvider.get(), loginHandlerProvider.get(), clientProvider.get(), settingsProvider.get(), apiProvider.get()));
  }
}
