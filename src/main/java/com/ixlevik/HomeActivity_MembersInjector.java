/*
 * Sets the eight injected fields of a HomeActivity, with one static setter per field. Every setter
 * is one unconditional assignment, so the setters share nothing, can run in any order and store
 * null when given null.
 */
package com.ixlevik;

import analytics.Analytics;
import app.upload.UploadDelegator;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.tellevel.mobile.auth.login.LoginLauncher;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Inject;
import com.ixlevik.activity.HomeActivity;

/**
 * Sets the injected fields of HomeActivity (what Dagger generates for its @Inject fields).
 */
public final class HomeActivity_MembersInjector {
    /**
     * The field named locationClient receives the LocationTracker.
     */
    public static void injectLocationClient(HomeActivity instance, LocationTracker value) {
        instance.locationClient = value;
    }

    public static void injectSettings(HomeActivity instance, ApplicationSettings value) {
        instance.settings = value;
    }

    public static void injectLoginManager(HomeActivity instance, LoginLauncher value) {
        instance.loginManager = value;
    }

    /**
     * The field named captureStore receives an EvidenceManager.
     */
    public static void injectCaptureStore(HomeActivity instance, EvidenceManager value) {
        instance.captureStore = value;
    }

    public static void injectAnalytics(HomeActivity instance, Analytics value) {
        instance.analytics = value;
    }

    public static void injectConfigManager(HomeActivity instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    /**
     * The field named uploadQueue receives the UploadDelegator.
     */
    public static void injectUploadQueue(HomeActivity instance, UploadDelegator value) {
        instance.uploadQueue = value;
    }

    /**
     * The DispatchingAndroidInjector<Object> is kept in androidInjector.
     */
    public static void injectAndroidInjector(HomeActivity instance, DispatchingAndroidInjector<Object> value) {
        instance.androidInjector = value;
    }
}
