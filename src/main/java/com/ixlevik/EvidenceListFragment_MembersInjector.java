/*
 * Fills six public fields of an EvidenceListFragment through independent static setters. Each one
 * stores its argument as given, null included, and replaces any earlier value.
 */
package com.ixlevik;

import analytics.Analytics;
import app.capture.CaptureConfigValidator;
import app.capture.EvidenceRepository;
import app.upload.UploadDelegator;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import javax.inject.Inject;
import app.evidence.ui.EvidenceListFragment;

/**
 * Sets the injected fields of EvidenceListFragment (what Dagger generates for its @Inject fields).
 */
public final class EvidenceListFragment_MembersInjector {
    public static void injectAnalytics(EvidenceListFragment instance, Analytics value) {
        instance.analytics = value;
    }

    public static void injectConfigManager(EvidenceListFragment instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }

    /**
     * The field named repository receives an EvidenceManager. The EvidenceRepository goes to
     * evidenceLookup instead.
     */
    public static void injectRepository(EvidenceListFragment instance, EvidenceManager value) {
        instance.repository = value;
    }

    /**
     * The field named uploader receives the CaptureConfigValidator.
     */
    public static void injectUploader(EvidenceListFragment instance, CaptureConfigValidator value) {
        instance.uploader = value;
    }

    public static void injectEvidenceLookup(EvidenceListFragment instance, EvidenceRepository value) {
        instance.evidenceLookup = value;
    }

    /**
     * The field named uploadScheduler receives the UploadDelegator.
     */
    public static void injectUploadScheduler(EvidenceListFragment instance, UploadDelegator value) {
        instance.uploadScheduler = value;
    }
}
