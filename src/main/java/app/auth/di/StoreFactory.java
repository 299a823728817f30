/*
 * Supplies a NativeLoginViewModelFactory from the module's provideSessionManager, given
 * SignOnClientParams, a LoginPublicApi, a SubscriberApi and a LoginHelper. Unlike
 * RepositoryFactory, it takes no Context, Analytics or AuthManager directly, so the AuthManager
 * type reaches it only inside the LoginHelper. Each get() call resolves all four providers in
 * argument order.
 */
package app.auth.di;

import app.login.LoginHelper;
import app.login.NativeLoginViewModelFactory;
import app.login.SignOnClientParams;
import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class StoreFactory implements Factory<NativeLoginViewModelFactory> {
  public final AuthModule module;

  public final Provider<SignOnClientParams> settingsProvider;

  public final Provider<LoginPublicApi> apiDeviceProvider;

  public final Provider<SubscriberApi> apiHandlerProvider;

  public final Provider<LoginHelper> sessionProvider;

  public StoreFactory(AuthModule module, Provider<SignOnClientParams> settingsProvider,
      Provider<LoginPublicApi> apiDeviceProvider, Provider<SubscriberApi> apiHandlerProvider,
      Provider<LoginHelper> sessionProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
    this.apiDeviceProvider = apiDeviceProvider;
    this.apiHandlerProvider = apiHandlerProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public NativeLoginViewModelFactory get() {
    // Nothing is memoised here, and a null returned by provideSessionManager throws
    // NullPointerException instead of reaching the caller.
    return Preconditions.checkNotNullFromProvides(module.provideSessionManager(settingsProvider.get(), apiDeviceProvider.get(), apiHandlerProvider.get(), sessionProvider.get()));
  }
}
