/*
 * Lets Dagger build a ServerRegionManager on demand by passing the app module a freshly provided
 * Context.
 */
package app.di;

import android.content.Context;

import com.tellevel.mobile.auth.model.ServerRegionManager;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for ServerRegionManager. It keeps no instance between calls.
 */
@DaggerGenerated
public final class ProvideServerRegionManagerFactory implements Factory<ServerRegionManager> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideServerRegionManagerFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ServerRegionManager get() {
        // The Context is fetched on every get(). A null result from the module throws
        // NullPointerException instead of being returned.
        return Preconditions.checkNotNullFromProvides(module.provideServerRegionManager(contextProvider.get()));
    }
}
