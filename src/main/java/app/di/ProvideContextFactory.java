/*
 * Dagger factory for Context: get() resolves the Application and returns its application context
 * through AppModule.provideContext. A null result throws NullPointerException; every Context-based
 * factory here depends on this one.
 */
package app.di;

import android.app.Application;
import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideContextFactory implements Factory<Context> {
    public final AppModule module;

    public final Provider<Application> applicationProvider;

    public ProvideContextFactory(AppModule module, Provider<Application> applicationProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
    }

    @Override
    public Context get() {
        return Preconditions.checkNotNullFromProvides(module.provideContext(applicationProvider.get()));
    }
}
