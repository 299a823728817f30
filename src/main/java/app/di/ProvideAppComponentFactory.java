/*
 * Dagger factory that builds AppComponent through AppModule.provideAppComponent. get() resolves
 * application, settings, analytics and the debug flag in argument order, then returns the
 * component or throws NullPointerException on null.
 */
package app.di;

import android.app.Application;

import analytics.Analytics;

import com.ixlevik.sdk.ApplicationSettings;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideAppComponentFactory implements Factory<AppComponent> {
    public final AppModule module;

    public final Provider<Application> applicationProvider;

    public final Provider<ApplicationSettings> settingsProvider;

    public final Provider<Analytics> analyticsProvider;

    /**
     * Unboxed into provideAppComponent's boolean parameter, so a null Boolean from this provider
     * throws NullPointerException before the module runs.
     */
    public final Provider<Boolean> debugProvider;

    public ProvideAppComponentFactory(AppModule module, Provider<Application> applicationProvider,
            Provider<ApplicationSettings> settingsProvider, Provider<Analytics> analyticsProvider,
            Provider<Boolean> debugProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.settingsProvider = settingsProvider;
        this.analyticsProvider = analyticsProvider;
        this.debugProvider = debugProvider;
    }

    @Override
    public AppComponent get() {
        return Preconditions.checkNotNullFromProvides(module.provideAppComponent(applicationProvider.get(), settingsProvider.get(), analyticsProvider.get(), debugProvider.get()));
    }
}
