/*
 * Dagger factory whose get() returns the module's provideSession result, failing with an exception
 * instead of returning null.
 */
package app.evidence.di;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class SessionFactory implements Factory {
  public final EvidenceModule module;

  public SessionFactory(EvidenceModule module) {
    this.module = module;
  }

  @Override
  public Object get() {
    return Preconditions.checkNotNullFromProvides(module.provideSession());
  }
}
