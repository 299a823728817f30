package com.ixlevik;

import analytics.Analytics;
import com.tellevel.mobile.auth.login.LoginLauncher;
import javax.inject.Inject;
import com.ixlevik.sdk.activity.CategoryListActivity;

/**
 * Sets the injected fields of CategoryListActivity (what Dagger generates for its @Inject fields).
 */
public final class CategoryListActivity_MembersInjector {
    public static void injectLoginManager(CategoryListActivity instance, LoginLauncher value) {
        instance.loginManager = value;
    }

    public static void injectAnalytics(CategoryListActivity instance, Analytics value) {
        instance.analytics = value;
    }
}
