/*
 * Puts five dependencies into the public fields of an EvidenceImporterService, each through its
 * own static setter. The setters assign without checking and are independent of one another.
 */
package com.ixlevik;

import analytics.Analytics;
import app.capture.EvidenceRepository;
import com.ixlevik.sdk.ApplicationSettings;
import javax.inject.Inject;
import com.ixlevik.service.EvidenceImporterService;

/**
 * Sets the injected fields of EvidenceImporterService (what Dagger generates for its @Inject fields).
 */
public final class EvidenceImporterService_MembersInjector {
    public static void injectStorage(EvidenceImporterService instance, EvidenceManager value) {
        instance.storage = value;
    }

    public static void injectSettings(EvidenceImporterService instance, ApplicationSettings value) {
        instance.settings = value;
    }

    /**
     * The field named mediaRepository receives a LocationTracker. The EvidenceRepository goes to
     * mediaDb, set by injectMediaDb.
     */
    public static void injectMediaRepository(EvidenceImporterService instance, LocationTracker value) {
        instance.mediaRepository = value;
    }

    public static void injectAnalytics(EvidenceImporterService instance, Analytics value) {
        instance.analytics = value;
    }

    public static void injectMediaDb(EvidenceImporterService instance, EvidenceRepository value) {
        instance.mediaDb = value;
    }
}
