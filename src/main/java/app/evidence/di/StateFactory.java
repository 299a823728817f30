/*
 * Dagger factory whose get() returns the module's file hasher from provideFileHasher, throwing
 * rather than returning null.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class StateFactory implements Factory {
  public final EvidenceModule module;

  public StateFactory(EvidenceModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideFileHasher());
  }
}
