package com.ixlevik;

import analytics.Analytics;
import app.capture.EvidenceRepository;
import javax.inject.Inject;
import com.ixlevik.activity.VideoViewActivity;

/**
 * Sets the injected fields of VideoViewActivity (what Dagger generates for its @Inject fields).
 */
public final class VideoViewActivity_MembersInjector {
    public static void injectEvidenceRepository(VideoViewActivity instance, EvidenceRepository value) {
        instance.evidenceRepository = value;
    }

    public static void injectAnalytics(VideoViewActivity instance, Analytics value) {
        instance.analytics = value;
    }
}
