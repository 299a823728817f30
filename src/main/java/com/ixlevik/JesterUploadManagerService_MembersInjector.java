/*
 * Writes the eight dependencies of a JesterUploadManagerService into its public fields, one static
 * setter each. The setters neither check nor transform their arguments, and no setter relies on
 * another having run first. Calling one again replaces what it stored before.
 */
package com.ixlevik;

import app.capture.EvidenceRepository;
import app.upload.CookieHeaderProvider;
import app.upload.ResponseFactory;
import app.upload.UploadMetrics;
import app.upload.UploadNotifier;
import evidence.db.UploadQueueHelper;
import javax.inject.Inject;
import upload.PreferenceStore;
import com.ixlevik.uploader.JesterUploadManagerService;

/**
 * Sets the injected fields of JesterUploadManagerService (what Dagger generates for its @Inject fields).
 */
public final class JesterUploadManagerService_MembersInjector {
    /**
     * The field named uploadManagerFactory receives a ResponseFactory.
     */
    public static void injectUploadManagerFactory(JesterUploadManagerService instance, ResponseFactory value) {
        instance.uploadManagerFactory = value;
    }

    public static void injectUploadQueueHelper(JesterUploadManagerService instance, UploadQueueHelper value) {
        instance.uploadQueueHelper = value;
    }

    public static void injectEvidenceRepository(JesterUploadManagerService instance, EvidenceRepository value) {
        instance.evidenceRepository = value;
    }

    public static void injectNotifier(JesterUploadManagerService instance, UploadNotifier value) {
        instance.notifier = value;
    }

    /**
     * The field named uploadPolicy receives the PreferenceStore.
     */
    public static void injectUploadPolicy(JesterUploadManagerService instance, PreferenceStore value) {
        instance.uploadPolicy = value;
    }

    /**
     * The field named appSettings receives an EvidenceManager.
     */
    public static void injectAppSettings(JesterUploadManagerService instance, EvidenceManager value) {
        instance.appSettings = value;
    }

    /**
     * The field named uploadAuthenticator receives the CookieHeaderProvider.
     */
    public static void injectUploadAuthenticator(JesterUploadManagerService instance, CookieHeaderProvider value) {
        instance.uploadAuthenticator = value;
    }

    /**
     * The field named telemetry receives the UploadMetrics.
     */
    public static void injectTelemetry(JesterUploadManagerService instance, UploadMetrics value) {
        instance.telemetry = value;
    }
}
