/*
 * Dagger factory for Analytics: get() resolves Context, calls AppModule.provideAnalytics with it
 * and returns the Mixpanel-backed instance. A null result throws NullPointerException, and nothing
 * is stored between calls.
 */
package app.di;

import android.content.Context;

import analytics.Analytics;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideAnalyticsFactory implements Factory<Analytics> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideAnalyticsFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public Analytics get() {
        return Preconditions.checkNotNullFromProvides(module.provideAnalytics(contextProvider.get()));
    }
}
