package com.ixlevik.sdk.activity;

import analytics.Analytics;

/**
 * Sets the @Inject fields of CountryChooser (what Dagger generates for it; DaggerCaptureComponent calls it).
 */
public final class CountryChooser_MembersInjector {
    private CountryChooser_MembersInjector() {
    }

    public static void injectAnalytics(CountryChooser instance, Analytics value) {
        instance.analytics = value;
    }
}
