/*
 * Stores a view-model factory, an AuthManager and a CookieJar into the public fields of an
 * EnterAgencyActivity. Each setter is a single assignment with no check.
 */
package com.ixlevik;

import app.login.AuthManager;
import app.login.LoginViewModelFactory;
import javax.inject.Inject;
import okhttp3.CookieJar;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;

/**
 * Sets the injected fields of EnterAgencyActivity (what Dagger generates for its @Inject fields).
 */
public final class EnterAgencyActivity_MembersInjector {
    public static void injectViewModelFactory(EnterAgencyActivity instance, LoginViewModelFactory value) {
        instance.viewModelFactory = value;
    }

    public static void injectSessionManager(EnterAgencyActivity instance, AuthManager value) {
        instance.sessionManager = value;
    }

    /**
     * The OkHttp CookieJar is stored in the field named authenticator.
     */
    public static void injectAuthenticator(EnterAgencyActivity instance, CookieJar value) {
        instance.authenticator = value;
    }
}
