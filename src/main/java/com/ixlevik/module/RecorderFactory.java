/*
 * Hands out a new RawAudioRecorder, typed as AudioRecorder, on every get() call through
 * CaptureModule.provideCaptureRecorder, with no dependencies to resolve.
 */
package com.ixlevik.module;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import recorder.AudioRecorder;

@DaggerGenerated
public final class RecorderFactory implements Factory<AudioRecorder> {

    public final CaptureModule module;

    public RecorderFactory(CaptureModule module) {
        this.module = module;
    }

    @Override
    public AudioRecorder get() {
        // A null result raises a NullPointerException.
        return Preconditions.checkNotNullFromProvides(module.provideCaptureRecorder());
    }

}
