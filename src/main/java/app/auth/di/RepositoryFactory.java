/*
 * Produces a LoginViewModelFactory through the module's provideAccountHelper from Analytics, a
 * Context, a LoginPublicApi, a SubscriberApi, a LoginHelper and an AuthManager. LoginHelper is the
 * type ServiceFactory builds, which also takes an AuthManager, so the AuthManager type reaches
 * this factory by two paths. The LoginPublicApi type is SessionFactory's output, built from an
 * EventLogger and a CookieJar.
 */
package app.auth.di;

import android.content.Context;

import app.login.AuthManager;
import app.login.LoginHelper;
import app.login.LoginViewModelFactory;
import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import analytics.Analytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class RepositoryFactory implements Factory<LoginViewModelFactory> {
  public final AuthModule module;

  public final Provider<Analytics> storeProvider;

  public final Provider<Context> contextProvider;

  public final Provider<LoginPublicApi> apiDeviceProvider;

  public final Provider<SubscriberApi> apiHandlerProvider;

  public final Provider<LoginHelper> serviceProvider;

  public final Provider<AuthManager> sessionProvider;

  public RepositoryFactory(AuthModule module, Provider<Analytics> storeProvider,
      Provider<Context> contextProvider, Provider<LoginPublicApi> apiDeviceProvider,
      Provider<SubscriberApi> apiHandlerProvider, Provider<LoginHelper> serviceProvider,
      Provider<AuthManager> sessionProvider) {
    this.module = module;
    this.storeProvider = storeProvider;
    this.contextProvider = contextProvider;
    this.apiDeviceProvider = apiDeviceProvider;
    this.apiHandlerProvider = apiHandlerProvider;
    this.serviceProvider = serviceProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public LoginViewModelFactory get() {
    // All six providers are queried on every call, left to right, with no caching here; a null
    // from provideAccountHelper becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideAccountHelper(storeProvider.get(), contextProvider.get(), apiDeviceProvider.get(), apiHandlerProvider.get(), serviceProvider.get(), sessionProvider.get()));
  }
}
