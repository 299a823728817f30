/*
 * Builds the ingestion API for Dagger. Each get() pulls an ApiConfig from sourceProvider, passes
 * it to provideIngestionApi and throws rather than return a null result.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import api.ApiConfig;

import javax.inject.Provider;

@DaggerGenerated
public final class StorageFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<ApiConfig> sourceProvider;

  public StorageFactory(EvidenceModule module, Provider<ApiConfig> sourceProvider) {
    this.module = module;
    this.sourceProvider = sourceProvider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideIngestionApi(sourceProvider.get()));
  }
}
