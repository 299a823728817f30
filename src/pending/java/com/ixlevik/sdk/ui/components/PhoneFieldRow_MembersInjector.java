package com.ixlevik.sdk.ui.components;

import com.tellevel.mobile.auth.login.LoginLauncher;

/**
 * Sets the @Inject fields of PhoneFieldRow (what Dagger generates for it; DaggerCaptureComponent calls it).
 */
public final class PhoneFieldRow_MembersInjector {
    private PhoneFieldRow_MembersInjector() {
    }

    public static void injectLoginManager(PhoneFieldRow instance, LoginLauncher value) {
        instance.loginSession = value;
    }
}
