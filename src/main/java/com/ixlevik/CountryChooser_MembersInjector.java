package com.ixlevik;

import analytics.Analytics;
import javax.inject.Inject;
import com.ixlevik.sdk.activity.CountryChooser;

/**
 * Sets the injected fields of CountryChooser (what Dagger generates for its @Inject fields).
 */
public final class CountryChooser_MembersInjector {
    public static void injectAnalytics(CountryChooser instance, Analytics value) {
        instance.analytics = value;
    }
}
