package com.ixlevik;

import app.capture.EvidenceRepository;
import evidence.db.UploadQueueHelper;
import javax.inject.Inject;
import app.evidence.ui.DebugDbFragment;

/**
 * Sets the injected fields of DebugDbFragment (what Dagger generates for its @Inject fields).
 */
public final class DebugDbFragment_MembersInjector {
    public static void injectUploadQueueSource(DebugDbFragment instance, UploadQueueHelper value) {
        instance.uploadQueueSource = value;
    }

    public static void injectEvidenceSource(DebugDbFragment instance, EvidenceRepository value) {
        instance.evidenceSource = value;
    }
}
