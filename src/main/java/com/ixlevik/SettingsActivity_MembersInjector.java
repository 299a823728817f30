/*
 * Fills five public fields of a SettingsActivity, one static setter each. Each setter is a direct
 * assignment that stores null if given null.
 */
package com.ixlevik;

import analytics.Analytics;
import app.videocapture.VideoCaptureSettings;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.tellevel.mobile.auth.login.LoginLauncher;
import javax.inject.Inject;
import com.ixlevik.activity.SettingsActivity;

/**
 * Sets the injected fields of SettingsActivity (what Dagger generates for its @Inject fields).
 */
public final class SettingsActivity_MembersInjector {
    public static void injectAnalytics(SettingsActivity instance, Analytics value) {
        instance.analytics = value;
    }

    /**
     * The field settings receives the ApplicationSettings.
     */
    public static void injectSettings(SettingsActivity instance, ApplicationSettings value) {
        instance.settings = value;
    }

    public static void injectLoginManager(SettingsActivity instance, LoginLauncher value) {
        instance.loginManager = value;
    }

    public static void injectConfigManager(SettingsActivity instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    /**
     * The field named highResolutionSettings receives the VideoCaptureSettings.
     */
    public static void injectHighResolutionSettings(SettingsActivity instance, VideoCaptureSettings value) {
        instance.highResolutionSettings = value;
    }
}
