package com.ixlevik.sdk.activity;

import analytics.Analytics;

import com.tellevel.mobile.auth.login.LoginLauncher;

/**
 * Sets the @Inject fields of CategoryListActivity (what Dagger generates for it; DaggerCaptureComponent calls it).
 */
public final class CategoryListActivity_MembersInjector {
    private CategoryListActivity_MembersInjector() {
    }

    public static void injectLoginManager(CategoryListActivity instance, LoginLauncher value) {
        instance.loginManager = value;
    }

    public static void injectAnalytics(CategoryListActivity instance, Analytics value) {
        instance.analytics = value;
    }
}
