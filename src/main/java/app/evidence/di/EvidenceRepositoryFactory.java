/*
 * Supplies the evidence repository to Dagger. get() takes an EvidenceClient from firstProvider and
 * a PrimaryService from secondProvider and passes both to provideEvidenceRepository, rejecting a
 * null result. Both providers are asked again on each call, so sharing depends on their scoping.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import service.PrimaryService;

import javax.inject.Provider;

@DaggerGenerated
public final class EvidenceRepositoryFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<EvidenceClient> firstProvider;

  public final Provider<PrimaryService> secondProvider;

  public EvidenceRepositoryFactory(EvidenceModule module,
      Provider<EvidenceClient> firstProvider, Provider<PrimaryService> secondProvider) {
    this.module = module;
    this.firstProvider = firstProvider;
    this.secondProvider = secondProvider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideEvidenceRepository(firstProvider.get(), secondProvider.get()));
  }
}
