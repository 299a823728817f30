/*
 * Sets the six injected fields of a CameraCaptureActivity, one static setter per field. Each
 * setter assigns its argument directly, null included, and the order of calls does not matter.
 */
package com.ixlevik;

import analytics.Analytics;
import app.capture.EvidenceRepository;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import javax.inject.Inject;
import com.ixlevik.activity.CameraCaptureActivity;

/**
 * Sets the injected fields of CameraCaptureActivity (what Dagger generates for its @Inject fields).
 */
public final class CameraCaptureActivity_MembersInjector {
    /**
     * captureStorage is the EvidenceManager that the activity uses to create each photo's unique
     * file and its title.
     */
    public static void injectCaptureStorage(CameraCaptureActivity instance, EvidenceManager value) {
        instance.captureStorage = value;
    }

    /**
     * captureRecorder holds the LocationTracker that the activity starts on resume, reads when a
     * photo is saved and disconnects on pause.
     */
    public static void injectCaptureRecorder(CameraCaptureActivity instance, LocationTracker value) {
        instance.captureRecorder = value;
    }

    public static void injectSettings(CameraCaptureActivity instance, ApplicationSettings value) {
        instance.settings = value;
    }

    public static void injectAnalytics(CameraCaptureActivity instance, Analytics value) {
        instance.analytics = value;
    }

    public static void injectConfigManager(CameraCaptureActivity instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    /**
     * uploader holds the EvidenceRepository that inserts each photo's evidence row and is handed
     * to the hashing task.
     */
    public static void injectUploader(CameraCaptureActivity instance, EvidenceRepository value) {
        instance.uploader = value;
    }
}
