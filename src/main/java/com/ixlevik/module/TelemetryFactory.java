/*
 * Supplies the VideoCaptureSettings binding, which CaptureModule.provideTelemetry fulfils with a
 * new PrefsVideoCaptureSettings created from the Context resolved at each get() call.
 */
package com.ixlevik.module;

import android.content.Context;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import app.videocapture.VideoCaptureSettings;

@DaggerGenerated
public final class TelemetryFactory implements Factory<VideoCaptureSettings> {

    public final CaptureModule module;

    public final Provider<Context> contextProvider;

    public TelemetryFactory(CaptureModule module, Provider<Context> contextProvider) {
        this.module = module;
        this.contextProvider = contextProvider;
    }

    @Override
    public VideoCaptureSettings get() {
        // No instance is kept between calls, and a null module result becomes a
        // NullPointerException.
        return Preconditions.checkNotNullFromProvides(
                module.provideTelemetry(contextProvider.get()));
    }

}
