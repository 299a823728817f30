package com.ixlevik;

import javax.inject.Inject;
import recorder.AudioRecorder;
import com.ixlevik.service.AudioRecorderService;

/**
 * Sets the injected fields of AudioRecorderService (what Dagger generates for its @Inject fields).
 */
public final class AudioRecorderService_MembersInjector {
    public static void injectRecorder(AudioRecorderService instance, AudioRecorder value) {
        instance.recorder = value;
    }

    public static void injectAppSettings(AudioRecorderService instance, NotificationChannelCreator value) {
        instance.appSettings = value;
    }
}
