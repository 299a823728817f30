/*
 * Supplies an AuthLogoutClient by handing the EventLogger from clientProvider to the module's
 * provideLogoutApi; nothing is cached, so each get() call resolves the logger and asks the module
 * again.
 */
package app.auth.di;

import app.jwt.EventLogger;
import com.tellevel.mobile.auth.api.v2.AuthLogoutClient;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ClientFactory implements Factory<AuthLogoutClient> {
  public final AuthModule module;

  public final Provider<EventLogger> clientProvider;

  public ClientFactory(AuthModule module, Provider<EventLogger> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public AuthLogoutClient get() {
    // A null return from provideLogoutApi raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideLogoutApi(clientProvider.get()));
  }
}
