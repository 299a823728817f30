/*
 * Dagger factory for LicenseDatabase: get() resolves Context and returns a database that
 * AppModule.provideLicenseLoader builds over the app's assets. A null result throws
 * NullPointerException; each call builds anew.
 */
package app.di;

import android.content.Context;

import com.ixlevik.sdk.license.LicenseDatabase;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideLicenseLoaderFactory implements Factory<LicenseDatabase> {
    public final AppModule module;

    public final Provider<Context> contextProvider;

    public ProvideLicenseLoaderFactory(AppModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public LicenseDatabase get() {
        return Preconditions.checkNotNullFromProvides(module.provideLicenseLoader(contextProvider.get()));
    }
}
