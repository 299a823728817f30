/*
 * Dagger factory for LoginPublicApi: get() resolves AppComponent and returns the instance from
 * AppModule.provideApiService. A null result throws NullPointerException, and nothing is stored,
 * so each call asks the module again.
 */
package app.di;

import com.tellevel.mobile.auth.api.v2.LoginPublicApi;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideApiServiceFactory implements Factory<LoginPublicApi> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideApiServiceFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public LoginPublicApi get() {
        return Preconditions.checkNotNullFromProvides(module.provideApiService(appComponentProvider.get()));
    }
}
