/*
 * Runs process-wide startup for the app before any subclass logic that relies on it. onCreate
 * first fixes the debuggable flag, then runs the parent onCreate and creates the logger. It then
 * builds the AppComponentImpl graph with that flag and sets the JVM http.agent property to a user
 * agent describing the app, Android version and device. Subclasses supply the MobileConfigManager
 * and may override createLogger.
 */
package app.bootstrap;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import app.di.AppModule;
import app.util.AppUtils;

import base.CoreApplication;

import com.ixlevik.sdk.config.MobileConfigManager;

import dagger.android.HasAndroidInjector;
import dagger.internal.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseApplication extends CoreApplication implements HasAndroidInjector {
    /**
     * Static copy of the debuggable flag, written on every onCreate before the component is built.
     */
    public static boolean isDebugBuild;
    public AppComponent appComponent;
    public Logger logger;

    /**
     * Called once in onCreate after super.onCreate; subclasses may override it to change the
     * logger name.
     */
    public Logger createLogger() {
        return LoggerFactory.getLogger("ApplicationBase");
    }

    @Override
    public void onCreate() {

        // Determine the debuggable flag only once
        if (!AppUtils.isVerbose) {
            // AppUtils.isVerbose acts as an already-computed guard, so the package lookup runs
            // only while it is false.
            try {
                ApplicationInfo appInfo =
                        getPackageManager()
                                .getPackageInfo(getPackageName(), /* flags= */ 0)
                                .applicationInfo;
                // Tests one bit: flags of 0x2 with FLAG_DEBUGGABLE being 0x2 gives true, while
                // flags of 0x4 gives false.
                AppUtils.isDebugMode = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            } catch (NameNotFoundException e) {
                AppUtils.logger.warn("isDebugBuild failed because name not found", e);
                // An unreadable package is treated as a debug build rather than failing startup.
                AppUtils.isDebugMode = true;
            } catch (NullPointerException e) {
                // Assume debug mode in this case
                AppUtils.isDebugMode = true;
            }
            // Set after either outcome, so a failed lookup is never retried.
            AppUtils.isVerbose = true;
        }
        isDebugBuild = AppUtils.isDebugMode;
        // The parent onCreate runs before the component and logger exist, so it cannot use them.
        super.onCreate();

        logger = createLogger();

        AppComponentImpl.Builder builder = new AppComponentImpl.Builder();
        builder.application = Preconditions.checkNotNull(this);
        // The debug flag is boxed here, and the builder checks make a missing value fail before
        // the component is constructed.
        builder.debugFlag = Preconditions.checkNotNull(Boolean.valueOf(isDebugBuild));
        Preconditions.checkBuilderRequirement(builder.application, Application.class);
        Preconditions.checkBuilderRequirement(builder.debugFlag, Boolean.class);
        // Providers are only wired here; no object is built until appComponent is first asked for
        // one.
        appComponent = new AppComponentImpl(new AppModule(), builder.application, builder.debugFlag);

        // Set a verbose user agent as the http.agent system property
        final String applicationName = getString(getApplicationInfo().labelRes);
        final PackageManager pm = getPackageManager();

        // Android display version (4.2.2, etc)
        final String version =
                "Android "
                        + android.os.Build.VERSION.RELEASE
                        + " SDK-"
                        + android.os.Build.VERSION.SDK_INT;

        // Device model and OEM
        final String device =
                android.os.Build.MANUFACTURER
                        + " Model: "
                        + android.os.Build.MODEL
                        + " Product: "
                        + Build.PRODUCT;
        // The display label and PackageManager were read above; only the version lookup can fail.
        String appVersion;
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            appVersion = pi.versionName;
        } catch (NameNotFoundException e) {
            logger.error("Error reading package name to set user agent", e);
            // A missing package still yields a user agent, with this marker in the version slot.
            appVersion = "UNKNOWN-VERSION";
        }
        // For label "App", versionName "1.0", release "12", SDK 31, manufacturer M, model X,
        // product Y this yields "App/1.0(ANDROID;  Android 12 SDK-31; Device: M Model: X Product:
        // Y; HttpClient: OkHttp3)", including the double space after the semicolon.
        final String userAgent =
                applicationName
                        + "/"
                        + appVersion
                        + "(ANDROID;  "
                        + version
                        + "; Device: "
                        + device
                        + "; HttpClient: OkHttp3)";
        // The value is process-wide, so any code calling System.getProperty("http.agent")
        // afterwards sees it.
        System.setProperty("http.agent", userAgent);
    }

    /**
     * Each concrete application subclass must return its own MobileConfigManager.
     */
    public abstract MobileConfigManager mobileConfigManager();
}
