/*
 * Dagger factory for EventLogger: get() resolves AppComponent and returns the logger
 * AppModule.provideEventLogger takes from it. A null result throws NullPointerException, and
 * nothing is stored between calls.
 */
package app.di;

import component.AppComponent;

import app.jwt.EventLogger;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideEventLoggerFactory implements Factory<EventLogger> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideEventLoggerFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public EventLogger get() {
        return Preconditions.checkNotNullFromProvides(module.provideEventLogger(appComponentProvider.get()));
    }
}
