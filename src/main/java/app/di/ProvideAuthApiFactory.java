/*
 * Dagger factory for SubscriberApi: get() resolves AppComponent and returns what
 * AppModule.provideAuthApi takes from it. A null result throws NullPointerException, and nothing
 * is stored, so each call repeats the lookup.
 */
package app.di;

import com.tellevel.mobile.auth.api.v2.SubscriberApi;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideAuthApiFactory implements Factory<SubscriberApi> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideAuthApiFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public SubscriberApi get() {
        return Preconditions.checkNotNullFromProvides(module.provideAuthApi(appComponentProvider.get()));
    }
}
