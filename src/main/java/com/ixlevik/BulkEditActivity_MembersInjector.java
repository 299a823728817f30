/*
 * Fills the public fields of a BulkEditActivity, with one static setter per dependency. Each
 * setter is a bare assignment with no check, copy or wrapping. Calls are independent and can come
 * in any order, and a later call overwrites an earlier one.
 */
package com.ixlevik;

import analytics.Analytics;
import app.capture.CaptureConfigValidator;
import app.capture.EvidenceRepository;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import javax.inject.Inject;
import com.ixlevik.activity.BulkEditActivity;

/**
 * Sets the injected fields of BulkEditActivity (what Dagger generates for its @Inject fields).
 */
public final class BulkEditActivity_MembersInjector {
    public static void injectAppSettings(BulkEditActivity instance, ApplicationSettings value) {
        instance.appSettings = value;
    }

    public static void injectConfigManager(BulkEditActivity instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    public static void injectAnalyticsTracker(BulkEditActivity instance, Analytics value) {
        instance.analyticsTracker = value;
    }

    /**
     * The CaptureConfigValidator is stored in the field named caseIdValidator.
     */
    public static void injectCaseIdValidator(BulkEditActivity instance, CaptureConfigValidator value) {
        instance.caseIdValidator = value;
    }

    /**
     * The repository object itself is stored, so the activity shares whatever instance the caller
     * holds.
     */
    public static void injectEvidenceRepository(BulkEditActivity instance, EvidenceRepository value) {
        instance.evidenceRepository = value;
    }
}
