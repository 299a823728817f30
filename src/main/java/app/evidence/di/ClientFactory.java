/*
 * Builds the upload client for Dagger. Each get() first pulls an HttpClient from sourceProvider
 * and passes it to provideUploadClient. It throws rather than return a null result.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import http.HttpClient;

import javax.inject.Provider;

@DaggerGenerated
public final class ClientFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<HttpClient> sourceProvider;

  public ClientFactory(EvidenceModule module, Provider<HttpClient> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideUploadClient(sourceProvider.get()));
  }
}
