/*
 * Declares the Dagger component that builds the app-wide singletons from AppModule and hands them
 * out. It offers one field-injection entry point for PhoneFieldRow and one provision method per
 * exposed object. These include the Context, login objects, config fetcher, storage, Gson, cookie
 * jar, analytics, location provider and notification manager. Method names do not follow their
 * return types, so choose a method by the type it returns.
 */
package app.bootstrap;

import android.app.NotificationManager;
import android.content.Context;

import analytics.Analytics;

import okhttp3.CookieJar;

import app.di.AppModule;
import app.login.AuthManager;
import app.login.LoginViewModelFactory;
import app.login.NativeLoginViewModelFactory;
import app.util.ConnectivityHelper;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigFetcher;
import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.ui.components.PhoneFieldRow;

import dagger.Component;

import defaults.StorageService;

import javax.inject.Singleton;

import com.google.gson.Gson;

import location.LocationProvider;

@Singleton
@Component(modules = {
    AppModule.class
})
public interface AppComponent {
    // Fills the injectable fields of a PhoneFieldRow that was created elsewhere, instead of
    // returning a new object.
    void injectPhoneField(PhoneFieldRow phoneField);

    Context getContext() ;

    LoginLauncher loginManager();
    ConnectivityHelper crashReporter();

    MobileConfigFetcher configStore();

    LoginViewModelFactory accountStore();

    NativeLoginViewModelFactory tokenStore();

    LoginService loginRouter();

    AuthManager apiClientFactory();

    ApplicationSettings getApplicationSettings();

    LicenseDatabase licenseManager();

    StorageService featureFlags();
    Gson analyticsTracker();

    CookieJar serviceHub();

    Analytics preferenceStore();

    LocationProvider deviceInfo();
    NotificationManager getNotificationManager() ;

}
