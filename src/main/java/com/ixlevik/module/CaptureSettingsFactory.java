/*
 * Produces CaptureConfigValidator instances by pulling a Context and the CaptureConfig manager
 * from their providers on every get() call and handing them to
 * CaptureModule.provideCaptureSettings, which keeps only the Context's Resources.
 */
package com.ixlevik.module;

import android.content.Context;

import app.capture.CaptureConfigValidator;

import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class CaptureSettingsFactory implements Factory<CaptureConfigValidator> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    /**
     * Resolved on every get(), so this factory caches no manager between calls.
     */
    public final Provider<MobileConfigManager<CaptureConfig>> managerProvider;

    public CaptureSettingsFactory(
            CaptureModule module,
            Provider<Context> contextProvider,
            Provider<MobileConfigManager<CaptureConfig>> managerProvider
    ) {
        this.module = module;
        this.contextProvider = contextProvider;
        this.managerProvider = managerProvider;
    }

    @Override
    public CaptureConfigValidator get() {
        // A null from the module method raises a NullPointerException here.
        return Preconditions.checkNotNullFromProvides(module.provideCaptureSettings(
                contextProvider.get(), managerProvider.get()));
    }

}
