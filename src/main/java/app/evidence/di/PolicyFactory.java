/*
 * Supplies the API config to Dagger. get() takes a Clock from firstProvider, then an HttpClient
 * from secondProvider, and passes both to provideApiConfig. It throws if the module returns null.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import http.HttpClient;
import time.Clock;

import javax.inject.Provider;

@DaggerGenerated
public final class PolicyFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<Clock> firstProvider;

  public final Provider<HttpClient> secondProvider;

  public PolicyFactory(EvidenceModule module, Provider<Clock> firstProvider,
      Provider<HttpClient> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideApiConfig(firstProvider.get(), secondProvider.get()));
  }
}
