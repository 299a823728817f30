/*
 * Supplies LocationTracker instances by resolving a Context, ApplicationSettings and an
 * EvidenceManager on each get() call and passing them to CaptureModule.provideUploadManager. Under
 * the module's unscoped bindings, the EvidenceManager obtained here comes with its own
 * EvidenceRepository, so no tracker shares either object with another consumer.
 */
package com.ixlevik.module;

import android.content.Context;

import com.ixlevik.LocationTracker;
import com.ixlevik.EvidenceManager;
import com.ixlevik.sdk.ApplicationSettings;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class UploadManagerFactory implements Factory<LocationTracker> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public final Provider<ApplicationSettings> settingsProvider;

    public final Provider<EvidenceManager> controllerProvider;

    public UploadManagerFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<ApplicationSettings> settingsProvider,
            Provider<EvidenceManager> controllerProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.controllerProvider = controllerProvider;
    }

    @Override
    public LocationTracker get() {
        // The providers are resolved in argument order, and a null result throws a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideUploadManager(
                contextProvider.get(), settingsProvider.get(), controllerProvider.get()));
    }

}
