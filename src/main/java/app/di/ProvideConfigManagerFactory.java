/*
 * Each get() resolves its four providers in argument order: context, login launcher, settings,
 * then location provider. It hands them to AppModule.provideConfigManager and returns a fetcher,
 * or throws NullPointerException on null.
 */
package app.di;

import android.content.Context;

import location.LocationProvider;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigFetcher;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Factory for MobileConfigFetcher. Resolving the LoginLauncher provider also resolves
 * AppComponent, and the LocationProvider provider needs AppComponent and Gson.
 */
@DaggerGenerated
public final class ProvideConfigManagerFactory implements Factory<MobileConfigFetcher> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public final Provider<LoginLauncher> loginManagerProvider;

    public final Provider<ApplicationSettings> settingsProvider;

    public final Provider<LocationProvider> settingsRepositoryProvider;

    public ProvideConfigManagerFactory(AppModule module, Provider<Context> contextProvider,
            Provider<LoginLauncher> loginManagerProvider, Provider<ApplicationSettings> settingsProvider,
            Provider<LocationProvider> settingsRepositoryProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.loginManagerProvider = loginManagerProvider;
        this.settingsProvider = settingsProvider;
        this.settingsRepositoryProvider = settingsRepositoryProvider;
    }

    @Override
    public MobileConfigFetcher get() {
        // A throwable from the MobileConfigFetcher constructor escapes get() unchanged through the
        // module's rethrow, so checked exceptions can surface here without a throws clause.
        return Preconditions.checkNotNullFromProvides(module.provideConfigManager(contextProvider.get(), loginManagerProvider.get(), settingsProvider.get(), settingsRepositoryProvider.get()));
    }
}
