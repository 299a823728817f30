/*
 * Builds EvidenceManager instances by resolving a Context, a LoginLauncher, ApplicationSettings
 * and an EvidenceRepository from their providers on each get() call. It passes them in that order
 * to CaptureModule.provideUploadController. The module builds the repository from a Context alone
 * and leaves it unscoped, so under that binding each manager gets its own repository.
 * LocationTracker and UploadMetrics both take an EvidenceManager through this binding.
 */
package com.ixlevik.module;

import android.content.Context;

import app.capture.EvidenceRepository;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.ixlevik.EvidenceManager;
import com.ixlevik.sdk.ApplicationSettings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class UploadControllerFactory implements Factory<EvidenceManager> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public final Provider<LoginLauncher> authProvider;

    public final Provider<ApplicationSettings> settingsProvider;

    public final Provider<EvidenceRepository> deviceProvider;

    public UploadControllerFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<LoginLauncher> authProvider,
            Provider<ApplicationSettings> settingsProvider,
            Provider<EvidenceRepository> deviceProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.authProvider = authProvider;
        this.settingsProvider = settingsProvider;
        this.deviceProvider = deviceProvider;
    }

    @Override
    public EvidenceManager get() {
        // The argument order must match provideUploadController's signature, and a null from the
        // module throws.
        return Preconditions.checkNotNullFromProvides(module.provideUploadController(
                contextProvider.get(),
                authProvider.get(),
                settingsProvider.get(),
                deviceProvider.get()));
    }

}
