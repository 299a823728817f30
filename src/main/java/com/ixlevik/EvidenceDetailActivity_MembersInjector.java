/*
 * Sets three public fields of an EvidenceDetailActivity, one direct assignment per static setter,
 * in any order.
 */
package com.ixlevik;

import analytics.Analytics;
import app.upload.UploadDelegator;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Inject;
import com.ixlevik.activity.EvidenceDetailActivity;

/**
 * Sets the injected fields of EvidenceDetailActivity (what Dagger generates for its @Inject fields).
 */
public final class EvidenceDetailActivity_MembersInjector {
    /**
     * The DispatchingAndroidInjector<Object> goes into the field named injector, whose name
     * differs from the setter's name.
     */
    public static void injectAndroidInjector(EvidenceDetailActivity instance, DispatchingAndroidInjector<Object> value) {
        instance.injector = value;
    }

    public static void injectUploadManager(EvidenceDetailActivity instance, UploadDelegator value) {
        instance.uploadManager = value;
    }

    public static void injectAnalytics(EvidenceDetailActivity instance, Analytics value) {
        instance.analytics = value;
    }
}
