/*
 * Produces the EventLogger type that ApiClientFactory, ClientFactory, HandlerFactory and
 * SessionFactory take as input, by passing the OkHttpClientFactory from configProvider to the
 * module's provideApiBuilder on every get() call, with no caching.
 */
package app.auth.di;

import app.auth.net.OkHttpClientFactory;
import app.jwt.EventLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ConfigDependentFactory implements Factory<EventLogger> {
  public final AuthModule module;

  public final Provider<OkHttpClientFactory> configProvider;

  public ConfigDependentFactory(AuthModule module,
      Provider<OkHttpClientFactory> configProvider) {
    this.module = module;
    this.configProvider = configProvider;
  }

  @Override
  public EventLogger get() {
    // Throws NullPointerException if provideApiBuilder returns null.
    return Preconditions.checkNotNullFromProvides(module.provideApiBuilder(configProvider.get()));
  }
}
