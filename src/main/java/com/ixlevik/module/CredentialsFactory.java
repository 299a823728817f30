/*
 * Builds a CookieHeaderProvider around the LoginLauncher obtained from its provider at each get()
 * call, via CaptureModule.provideCredentials.
 */
package com.ixlevik.module;

import com.tellevel.mobile.auth.login.LoginLauncher;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.upload.CookieHeaderProvider;

@DaggerGenerated
public final class CredentialsFactory implements Factory<CookieHeaderProvider> {

    public final CaptureModule module;

    public final Provider<LoginLauncher> authProvider;

    public CredentialsFactory(CaptureModule module, Provider<LoginLauncher> authProvider) {
        this.module = module;
        this.authProvider = authProvider;
    }

    @Override
    public CookieHeaderProvider get() {
        // The login launcher is fetched per call, so this factory caches neither it nor the
        // result, and a null from the module throws.
        return Preconditions.checkNotNullFromProvides(module.provideCredentials(authProvider.get()));
    }

}
