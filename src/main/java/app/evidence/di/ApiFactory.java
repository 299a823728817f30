/*
 * Dagger factory that returns the module's HTTP client from provideHttpClient on every get(),
 * throwing instead of returning null.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class ApiFactory implements Factory {
  public final EvidenceModule module;

  public ApiFactory(EvidenceModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideHttpClient());
  }
}
