package com.ixlevik;

import analytics.Analytics;
import javax.inject.Inject;
import com.ixlevik.activity.ImportEvidenceActivity;

/**
 * Sets the injected fields of ImportEvidenceActivity (what Dagger generates for its @Inject fields).
 */
public final class ImportEvidenceActivity_MembersInjector {
    public static void injectAnalytics(ImportEvidenceActivity instance, Analytics value) {
        instance.analytics = value;
    }
}
