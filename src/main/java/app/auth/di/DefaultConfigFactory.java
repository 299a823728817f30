/*
 * Supplies a StorageService from the module's provideNtpClient with no injected inputs;
 * FlagFactory takes this type as its prefsProvider.
 */
package app.auth.di;

import defaults.StorageService;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

@DaggerGenerated
public final class DefaultConfigFactory implements Factory<StorageService> {
  public final AuthModule module;

  public DefaultConfigFactory(AuthModule module) {
    this.module = module;
  }

  @Override
  public StorageService get() {
    // A null result throws NullPointerException.
    return Preconditions.checkNotNullFromProvides(module.provideNtpClient());
  }
}
