/*
 * Writes six dependencies into public fields of a CaptureMenuFragment through independent static
 * setters. No setter validates its argument, so a null is stored as is. Calling a setter again
 * replaces the previous value.
 */
package com.ixlevik;

import analytics.Analytics;
import app.capture.EvidenceRepository;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.tellevel.mobile.auth.login.LoginLauncher;
import evidence.db.UploadQueueHelper;
import javax.inject.Inject;
import app.evidence.ui.CaptureMenuFragment;

/**
 * Sets the injected fields of CaptureMenuFragment (what Dagger generates for its @Inject fields).
 */
public final class CaptureMenuFragment_MembersInjector {
    /**
     * loginManager receives a LoginLauncher.
     */
    public static void injectLoginManager(CaptureMenuFragment instance, LoginLauncher value) {
        instance.loginManager = value;
    }

    public static void injectUploadStatusProvider(CaptureMenuFragment instance, UploadQueueHelper value) {
        instance.uploadStatusProvider = value;
    }

    public static void injectConfigManager(CaptureMenuFragment instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    public static void injectAnalytics(CaptureMenuFragment instance, Analytics value) {
        instance.analytics = value;
    }

    /**
     * The field named queryHelper receives the EvidenceRepository.
     */
    public static void injectQueryHelper(CaptureMenuFragment instance, EvidenceRepository value) {
        instance.queryHelper = value;
    }

    /**
     * The LocationTracker is stored in the field named queueCleaner.
     */
    public static void injectQueueCleaner(CaptureMenuFragment instance, LocationTracker value) {
        instance.queueCleaner = value;
    }
}
