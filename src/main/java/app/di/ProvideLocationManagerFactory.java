/*
 * Dagger factory for LocationManager: get() resolves Context and returns the system service from
 * AppModule.provideLocationManager. If the service lookup yields null, the non-null check throws
 * NullPointerException.
 */
package app.di;

import android.content.Context;
import android.location.LocationManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideLocationManagerFactory implements Factory<LocationManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideLocationManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LocationManager get() {
        return Preconditions.checkNotNullFromProvides(module.provideLocationManager(contextProvider.get()));
    }
}
