package com.ixlevik;

import app.videocapture.VideoCaptureViewModelFactory;
import javax.inject.Inject;
import com.ixlevik.videocapture.VideoCaptureActivity;

/**
 * Sets the injected fields of VideoCaptureActivity (what Dagger generates for its @Inject fields).
 */
public final class VideoCaptureActivity_MembersInjector {
    public static void injectViewModelFactory(VideoCaptureActivity instance, VideoCaptureViewModelFactory value) {
        instance.videoCaptureViewModelFactory = value;
    }
}
