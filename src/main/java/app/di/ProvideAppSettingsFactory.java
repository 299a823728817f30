/*
 * Dagger factory for ApplicationSettings: get() resolves Context and returns
 * AppModule.provideAppSettings's result. A null result throws NullPointerException; the factory
 * keeps no reference, so each call reaches ApplicationSettings.getInstance again.
 */
package app.di;

import android.content.Context;

import com.ixlevik.sdk.ApplicationSettings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideAppSettingsFactory implements Factory<ApplicationSettings> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideAppSettingsFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public ApplicationSettings get() {
        return Preconditions.checkNotNullFromProvides(module.provideAppSettings(contextProvider.get()));
    }
}
