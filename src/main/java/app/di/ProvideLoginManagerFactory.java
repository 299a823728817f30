/*
 * Dagger factory for LoginLauncher: get() resolves AppComponent and returns what
 * AppModule.provideLoginManager takes from it. A null result throws NullPointerException, and
 * nothing is stored, so each call repeats the lookup.
 */
package app.di;

import com.tellevel.mobile.auth.login.LoginLauncher;

import component.AppComponent;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class ProvideLoginManagerFactory implements Factory<LoginLauncher> {
    public final AppModule module;

    public final Provider<AppComponent> appComponentProvider;

    public ProvideLoginManagerFactory(AppModule module, Provider<AppComponent> appComponentProvider) {
        this.module = module;
        this.appComponentProvider = appComponentProvider;
    }

    @Override
    public LoginLauncher get() {
        return Preconditions.checkNotNullFromProvides(module.provideLoginManager(appComponentProvider.get()));
    }
}
