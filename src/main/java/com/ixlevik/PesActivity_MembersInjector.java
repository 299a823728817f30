/*
 * Sets five public fields of a PesActivity, one static setter per field. The setters assign
 * without checks and in no required order.
 */
package com.ixlevik;

import analytics.Analytics;
import app.util.ConnectivityHelper;
import com.ixlevik.network.service.InviteService;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.tellevel.mobile.auth.login.LoginLauncher;
import javax.inject.Inject;
import com.ixlevik.activity.PesActivity;

/**
 * Sets the injected fields of PesActivity (what Dagger generates for its @Inject fields).
 */
public final class PesActivity_MembersInjector {
    public static void injectLoginManager(PesActivity instance, LoginLauncher value) {
        instance.loginManager = value;
    }

    /**
     * The field named connectivity receives the ConnectivityHelper.
     */
    public static void injectConnectivity(PesActivity instance, ConnectivityHelper value) {
        instance.connectivity = value;
    }

    public static void injectAnalytics(PesActivity instance, Analytics value) {
        instance.analytics = value;
    }

    /**
     * The field inviteService receives the InviteService.
     */
    public static void injectInviteService(PesActivity instance, InviteService value) {
        instance.inviteService = value;
    }

    /**
     * configManager receives the MobileConfigManager<CaptureConfig>.
     */
    public static void injectConfigManager(PesActivity instance, MobileConfigManager<CaptureConfig> value) {
        instance.configManager = value;
    }
}
