package com.ixlevik;

import javax.inject.Inject;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.login.LoginFederatedFragment;

/**
 * Sets the injected fields of LoginFederatedFragment (what Dagger generates for its @Inject fields).
 */
public final class LoginFederatedFragment_MembersInjector {
    public static void injectSetPresenter(LoginFederatedFragment instance, LoginService value) {
        instance.presenter = value;
    }
}
