package com.ixlevik;

import com.tellevel.mobile.auth.login.LoginLauncher;
import javax.inject.Inject;
import com.ixlevik.sdk.ui.components.PhoneFieldRow;

/**
 * Sets the injected fields of PhoneFieldRow (what Dagger generates for its @Inject fields).
 */
public final class PhoneFieldRow_MembersInjector {
    public static void injectLoginManager(PhoneFieldRow instance, LoginLauncher value) {
        instance.loginSession = value;
    }
}
