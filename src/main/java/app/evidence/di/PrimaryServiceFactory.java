/*
 * Dagger factory whose get() returns the module's providePrimaryService result, failing with an
 * exception instead of returning null.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class PrimaryServiceFactory implements Factory {
  public final EvidenceModule module;

  public PrimaryServiceFactory(EvidenceModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.providePrimaryService());
  }
}
