/*
 * Dagger factory for PowerManager: get() resolves Context and returns the system service from
 * AppModule.providePowerManager. If the lookup yields null, the non-null check throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;
import android.os.PowerManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvidePowerManagerFactory implements Factory<PowerManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvidePowerManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public PowerManager get() {
        return Preconditions.checkNotNullFromProvides(module.providePowerManager(contextProvider.get()));
    }
}
