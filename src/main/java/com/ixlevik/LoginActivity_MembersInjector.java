/*
 * Sets the analytics, login-service and injector fields of a LoginActivity, each with one direct
 * assignment.
 */
package com.ixlevik;

import analytics.Analytics;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Inject;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.login.LoginActivity;

/**
 * Sets the injected fields of LoginActivity (what Dagger generates for its @Inject fields).
 */
public final class LoginActivity_MembersInjector {
    public static void injectAnalytics(LoginActivity instance, Analytics value) {
        instance.analytics = value;
    }

    /**
     * The field named loginPresenter receives a LoginService.
     */
    public static void injectLoginPresenter(LoginActivity instance, LoginService value) {
        instance.loginPresenter = value;
    }

    public static void injectAndroidInjector(LoginActivity instance, DispatchingAndroidInjector<Object> value) {
        instance.androidInjector = value;
    }
}
