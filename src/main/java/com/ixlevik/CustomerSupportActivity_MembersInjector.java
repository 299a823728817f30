/*
 * Sets the analytics, session and settings fields of a CustomerSupportActivity. Each static setter
 * is one direct assignment, and the setters can run in any order.
 */
package com.ixlevik;

import analytics.Analytics;
import com.ixlevik.sdk.ApplicationSettings;
import com.tellevel.mobile.auth.login.LoginLauncher;
import javax.inject.Inject;
import com.ixlevik.activity.CustomerSupportActivity;

/**
 * Sets the injected fields of CustomerSupportActivity (what Dagger generates for its @Inject fields).
 */
public final class CustomerSupportActivity_MembersInjector {
    public static void injectAnalytics(CustomerSupportActivity instance, Analytics value) {
        instance.analytics = value;
    }

    public static void injectSessionManager(CustomerSupportActivity instance, LoginLauncher value) {
        instance.sessionManager = value;
    }

    /**
     * The setter is called injectSettings, but it writes the field applicationSettings.
     */
    public static void injectSettings(CustomerSupportActivity instance, ApplicationSettings value) {
        instance.applicationSettings = value;
    }
}
