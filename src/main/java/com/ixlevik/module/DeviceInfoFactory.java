/*
 * Supplies an EvidenceRepository per get() call, built by CaptureModule.provideDeviceInfo from a
 * Context taken from the provider at that moment.
 */
package com.ixlevik.module;

import android.content.Context;

import app.capture.EvidenceRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@DaggerGenerated
public final class DeviceInfoFactory implements Factory<EvidenceRepository> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public DeviceInfoFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public EvidenceRepository get() {
        // The Context provider is consulted on every call, and a null from the module throws a
        // NullPointerException instead of being injected.
        return Preconditions.checkNotNullFromProvides(
                module.provideDeviceInfo(contextProvider.get()));
    }

}
