/*
 * Supplies a SubscriberApi by handing the EventLogger from clientProvider to the module's
 * provideSubscriberApi; nothing is cached, so each get() call resolves the logger and asks the
 * module again.
 */
package app.auth.di;

import app.jwt.EventLogger;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class HandlerFactory implements Factory<SubscriberApi> {
  public final AuthModule module;

  public final Provider<EventLogger> clientProvider;

  public HandlerFactory(AuthModule module, Provider<EventLogger> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public SubscriberApi get() {
    // A null return from provideSubscriberApi raises NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideSubscriberApi(clientProvider.get()));
  }
}
