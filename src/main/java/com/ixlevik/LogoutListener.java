/*
 * On logout, resets the stored mobile config to defaults while keeping the UI-tracking flag, and
 * zeroes the last fetch time. It then clears user data, removes the cached invite from
 * preferences, runs the optional callback, and tracks a "Logged Out" event.
 */
package com.ixlevik;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.MobileConfig;

public final class LogoutListener implements LoginLauncher.SignOnCallback {
    public final CaptureApplication app;
    public final Runnable onComplete;

    @Override
    public final void onLoggedOut() {
        CaptureApplication application = app;
        Runnable callback = this.onComplete;
        MobileConfigManager configManager = application.mobileConfigManager;
        // Read before the default config replaces it, so the flag survives the reset.
        boolean uiTrackingEnabled = configManager.getConfig().uiTrackingEnabled();
        MobileConfig config = configManager.createDefaultConfig();
        config.initUiTrackingEnabled(uiTrackingEnabled);
        configManager.saveConfig(config);
        application.mobileConfigManager.lastFetchTime = 0;
        application.clearUserData();
        String pesTag = PesActivity.TAG;
        // Mode 0 is private mode. apply writes the removal asynchronously.
        application.getSharedPreferences("pes_activity_namespace", 0).edit().remove("pes_cached_invite").apply();
        // onComplete may be null; it runs before the logout event is tracked.
        if (callback != null) {
            callback.run();
        }
        application.analytics.trackEvent("Logged Out");
    }

    public LogoutListener(CaptureApplication captureApplication, Runnable runnable) {
        this.app = captureApplication;
        this.onComplete = runnable;
    }
}
