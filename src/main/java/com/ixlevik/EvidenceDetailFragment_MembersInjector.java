/*
 * Assigns the seven injected fields of an EvidenceDetailFragment, one static setter per field. The
 * setters are plain assignments: they do no validation, do not copy their argument and depend on
 * no other setter. A repeated call overwrites the field, and null is stored without complaint.
 */
package com.ixlevik;

import analytics.Analytics;
import app.capture.CaptureConfigValidator;
import app.capture.EvidenceRepository;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import evidence.db.UploadQueueHelper;
import javax.inject.Inject;
import app.evidence.ui.EvidenceDetailFragment;

/**
 * Sets the injected fields of EvidenceDetailFragment (what Dagger generates for its @Inject fields).
 */
public final class EvidenceDetailFragment_MembersInjector {
    public static void injectApplicationSettings(EvidenceDetailFragment instance, ApplicationSettings value) {
        instance.applicationSettings = value;
    }

    public static void injectCaptureConfigManager(EvidenceDetailFragment instance, MobileConfigManager<CaptureConfig> value) {
        instance.captureConfigManager = value;
    }

    /**
     * The field named thumbnailGenerator receives an EvidenceManager.
     */
    public static void injectThumbnailGenerator(EvidenceDetailFragment instance, EvidenceManager value) {
        instance.thumbnailGenerator = value;
    }

    public static void injectAnalytics(EvidenceDetailFragment instance, Analytics value) {
        instance.analytics = value;
    }

    /**
     * The field named metadataValidator receives the CaptureConfigValidator.
     */
    public static void injectMetadataValidator(EvidenceDetailFragment instance, CaptureConfigValidator value) {
        instance.metadataValidator = value;
    }

    public static void injectEvidenceRepository(EvidenceDetailFragment instance, EvidenceRepository value) {
        instance.evidenceRepository = value;
    }

    /**
     * The field named statusResolver receives the UploadQueueHelper.
     */
    public static void injectStatusResolver(EvidenceDetailFragment instance, UploadQueueHelper value) {
        instance.statusResolver = value;
    }
}
