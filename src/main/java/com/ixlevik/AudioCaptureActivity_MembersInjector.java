/*
 * Copies each given dependency into one public field of an AudioCaptureActivity, with one static
 * setter per field. The setters share no state, check nothing and may run in any order. A second
 * call replaces the field's value, and a null argument is stored as given.
 */
package com.ixlevik;

import analytics.Analytics;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import javax.inject.Inject;
import com.ixlevik.activity.AudioCaptureActivity;

/**
 * Sets the injected fields of AudioCaptureActivity (what Dagger generates for its @Inject fields).
 */
public final class AudioCaptureActivity_MembersInjector {
    public static void injectAnalyticsTracker(AudioCaptureActivity instance, Analytics value) {
        instance.analyticsTracker = value;
    }

    public static void injectConfigManager(AudioCaptureActivity instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    public static void injectStorageDirectoryProvider(AudioCaptureActivity instance, EvidenceManager value) {
        instance.storageDirectoryProvider = value;
    }

    /**
     * The field named screenWakeLock receives a LocationTracker, so go by the type rather than the
     * field name.
     */
    public static void injectScreenWakeLock(AudioCaptureActivity instance, LocationTracker value) {
        instance.screenWakeLock = value;
    }
}
