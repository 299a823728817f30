/*
 * Builds the resolver for Dagger. Each get() pulls an HttpClient from sourceProvider, passes it to
 * provideResolver and throws rather than return a null result.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import http.HttpClient;

import javax.inject.Provider;

@DaggerGenerated
public final class ResolverFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<HttpClient> sourceProvider;

  public ResolverFactory(EvidenceModule module, Provider<HttpClient> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideResolver(sourceProvider.get()));
  }
}
