/*
 * Supplies the evidence store to Dagger. get() takes an IngestionApi from firstProvider, then an
 * UploadComponentFactory from secondProvider, in that order. It passes both to
 * provideEvidenceStore and throws if the module returns null.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CoordinatorFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<IngestionApi> firstProvider;

  public final Provider<UploadComponentFactory> secondProvider;

  public CoordinatorFactory(EvidenceModule module, Provider<IngestionApi> firstProvider,
      Provider<UploadComponentFactory> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideEvidenceStore(firstProvider.get(), secondProvider.get()));
  }
}
