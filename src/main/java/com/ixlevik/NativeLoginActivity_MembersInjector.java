/*
 * Stores four dependencies into the public fields of a NativeLoginActivity through independent
 * static setters. Each one assigns its argument unchanged.
 */
package com.ixlevik;

import analytics.Analytics;
import app.login.NativeLoginViewModelFactory;
import dagger.android.DispatchingAndroidInjector;
import javax.inject.Inject;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.login.NativeLoginActivity;

/**
 * Sets the injected fields of NativeLoginActivity (what Dagger generates for its @Inject fields).
 */
public final class NativeLoginActivity_MembersInjector {
    /**
     * analyticsApi receives the Analytics instance.
     */
    public static void injectAnalyticsApi(NativeLoginActivity instance, Analytics value) {
        instance.analyticsApi = value;
    }

    /**
     * The field named clientConfig receives a LoginService.
     */
    public static void injectClientConfig(NativeLoginActivity instance, LoginService value) {
        instance.clientConfig = value;
    }

    public static void injectDispatchingAndroidInjector(NativeLoginActivity instance, DispatchingAndroidInjector<Object> value) {
        instance.dispatchingAndroidInjector = value;
    }

    /**
     * The field nativeLoginViewModelFactory holds the NativeLoginViewModelFactory.
     */
    public static void injectNativeLoginViewModelFactory(NativeLoginActivity instance, NativeLoginViewModelFactory value) {
        instance.nativeLoginViewModelFactory = value;
    }
}
