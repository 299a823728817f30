/*
 * Builds the LoginHelper type that LoginComponentFactory, RepositoryFactory and StoreFactory take
 * as input, by calling the module's provideLoginHelper. Its CookieJar type is TokenFactory's
 * product, derived from an AuthManager. Its SubscriberApi type comes from HandlerFactory on top of
 * the EventLogger chain. So resolving one LoginHelper can reach the OkHttpClientFactory and
 * StorageService types below it.
 */
package app.auth.di;

import android.content.Context;

import app.login.AuthManager;
import app.login.LoginHelper;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import analytics.Analytics;
import okhttp3.CookieJar;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * LoginHelper needs both an AuthManager and an CookieJar, so both of those providers are resolved
 * alongside analytics and context.
 */
@DaggerGenerated
public final class ServiceFactory implements Factory<LoginHelper> {
  public final AuthModule module;

  public final Provider<Analytics> storeProvider;

  public final Provider<Context> contextProvider;

  public final Provider<SubscriberApi> apiHandlerProvider;

  public final Provider<AuthManager> sessionProvider;

  public final Provider<CookieJar> tokenProvider;

  public ServiceFactory(AuthModule module, Provider<Analytics> storeProvider,
      Provider<Context> contextProvider, Provider<SubscriberApi> apiHandlerProvider,
      Provider<AuthManager> sessionProvider, Provider<CookieJar> tokenProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
    this.contextProvider = contextProvider;
    this.apiHandlerProvider = apiHandlerProvider;
    this.sessionProvider = sessionProvider;
    this.tokenProvider = tokenProvider;
  }

  @Override
  public LoginHelper get() {
    // Five providers are resolved per call in argument order; a null LoginHelper throws
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideLoginHelper(storeProvider.get(), contextProvider.get(), apiHandlerProvider.get(), sessionProvider.get(), tokenProvider.get()));
  }
}
