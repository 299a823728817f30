/*
 * Supplies a CookieSessionApi by handing the EventLogger from clientProvider to the module's
 * provideDeviceAuthApi; nothing is cached, so each get() call resolves the logger and asks the
 * module again.
 */
package app.auth.di;

import app.jwt.EventLogger;
import com.tellevel.mobile.auth.api.v2.CookieSessionApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ApiClientFactory implements Factory<CookieSessionApi> {
  public final AuthModule module;

  public final Provider<EventLogger> clientProvider;

  public ApiClientFactory(AuthModule module, Provider<EventLogger> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public CookieSessionApi get() {
    // A null return from provideDeviceAuthApi raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideDeviceAuthApi(clientProvider.get()));
  }
}
