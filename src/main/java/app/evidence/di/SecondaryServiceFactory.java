/*
 * Builds the secondary service for Dagger. Each get() pulls a PrimaryService from provider, passes
 * it to provideSecondaryService and throws rather than return a null result.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import service.PrimaryService;

import javax.inject.Provider;

@DaggerGenerated
public final class SecondaryServiceFactory implements Factory {
  public final EvidenceModule module;

  public final Provider<PrimaryService> provider;

  public SecondaryServiceFactory(EvidenceModule module, Provider<PrimaryService> provider) {
    this.module = module;
    this.provider = provider;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideSecondaryService(provider.get()));
  }
}
