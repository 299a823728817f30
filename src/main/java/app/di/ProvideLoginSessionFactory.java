/*
 * Dagger factory for LoginService: get() resolves AppComponent and returns what
 * AppModule.provideLoginSession takes from it. A null result throws NullPointerException, and
 * nothing is stored, so each call repeats the lookup.
 */
package app.di;

import com.tellevel.mobile.auth.login.LoginService;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideLoginSessionFactory implements Factory<LoginService> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideLoginSessionFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public LoginService get() {
        return Preconditions.checkNotNullFromProvides(module.provideLoginSession(appComponentProvider.get()));
    }
}
