/*
 * Supplies the application's object graph: Android system services read from the application
 * context, a Gson parser that carries the subscriber deserializers, and AppComponent, a second
 * component built once in provideAppComponent. Most auth, login, network and storage objects are
 * then handed out straight from that component, so this graph and AppComponent share those
 * instances. provideAppComponent derives a product from the package name and maps it to a numeric
 * product id. It wraps that id, the installation id and the preferences in SignOnClientParams and
 * passes them to the component builder with the context, analytics and debug flag. Every binding
 * is @Singleton, so a graph scoped that way keeps one instance of each. LocationProvider and
 * MobileConfigFetcher are assembled here from component-supplied parts.
 */
package app.di;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import analytics.Analytics;
import component.AppComponent;
import component.DaggerAppComponent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import app.jwt.EventLogger;
import location.LocationProvider;
import app.login.AuthManager;
import app.login.LoginViewModelFactory;
import app.login.NativeLoginViewModelFactory;
import app.login.SignOnClientParams;
import app.auth.net.OkHttpClientFactory;
import okhttp3.CookieJar;
import analytics.mixpanel.MixpanelAnalytics;
import app.util.ConnectivityHelper;
import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.model.ServerRegionManager;
import com.tellevel.mobile.auth.network.deserializers.SubscriberDeserializers;
import com.ixlevik.R;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.AxonProduct;
import com.ixlevik.sdk.config.MobileConfigFetcher;
import com.ixlevik.sdk.license.LicenseDatabase;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import dagger.Module;
import dagger.Provides;

import defaults.StorageService;

import javax.inject.Named;
import javax.inject.Singleton;

/**
 * Any provider below that takes AppComponent makes the graph build the component first, so most
 * bindings depend on provideAppComponent succeeding.
 */
@Module
public class AppModule {

    /**
     * Returns the component's own SubscriberApi instead of creating one, so both graphs use the
     * same object.
     */
    @Provides
    @Singleton
    public SubscriberApi provideAuthApi(AppComponent component) {
        return component.subscriberApi();
    }

    /**
     * Lint flags WifiManager obtained from a non-application context as a possible leak. The
     * injected Context here comes from provideContext, which returns the application context.
     */
    @Provides
    @Singleton
    @SuppressLint("WifiManagerPotentialLeak")
    public WifiManager provideWifiManager(Context context) {
        return (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Provides
    @Singleton
    public AccountManager provideAccountManager(AppComponent component) {
        return component.accountManager();
    }

    /**
     * Resolving Analytics first resolves Context; the Mixpanel instance is keyed by the token read
     * from string resources.
     */
    @Provides
    @Singleton
    public Analytics provideAnalytics(Context context) {
        return new MixpanelAnalytics(MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token), false));
    }

    /**
     * The application context lives as long as the process, so singletons that hold it keep no
     * activity alive.
     */
    @Provides
    @Singleton
    public Context provideContext(Application application) {
        return application.getApplicationContext();
    }

    @Provides
    @Singleton
    public ApplicationSettings provideAppSettings(Context context) {
        return ApplicationSettings.getInstance(context);
    }

    /**
     * Needs Analytics and ApplicationSettings, which both need Context, so resolving AppComponent
     * builds those three first.
     */
    @Provides
    @Singleton
    public AppComponent provideAppComponent(
            Application application,
            ApplicationSettings settings,
            Analytics analytics,
            @Named("Debug") boolean debugMode) {
        final AxonProduct axonApp;
        String packageName = application.getPackageName();
        // The product is chosen by prefixes and words of the package name
        if (packageName.startsWith("com.ixlevik.axon.devicemanager")) {
            axonApp = AxonProduct.AXON_DEVICE_MANAGER;
        } else if (packageName.startsWith("com.ixlevik.flex")) {
            axonApp = AxonProduct.AXON_VIEW;
        } else if (packageName.startsWith("com.ixlevik")) {
            axonApp = AxonProduct.AXON_CAPTURE;
        } else if (packageName.startsWith("com.tellevel.apollo") ||
                    packageName.startsWith("com.tellevel.aria")) {
            axonApp = AxonProduct.AXON_AWARE;
        } else if (packageName.startsWith("com.tellevel.axonair")) {
            axonApp = AxonProduct.AXON_AIR;
        } else if (packageName.startsWith("com.tellevel") &&
                   (packageName.contains("sample") ||
                   packageName.contains("demo"))) {
            axonApp = AxonProduct.AXON_SAMPLE_APP;
        } else {
            axonApp = AxonProduct.UNKNOWN;
        }

        final int productId;
        // Product id by the declaration order of AxonProduct's constants
        switch (axonApp.ordinal()) {
            case 0: productId = 3; break;
            case 1: productId = 4; break;
            case 2: productId = 5; break;
            case 3: productId = 12; break;
            case 4: productId = 15; break;
            // Any ordinal above 4 gets id 0, and so does UNKNOWN when it sits past position 4.
            default: productId = 0; break;
        }

        // True only for the product whose ordinal maps to id 5.
        final boolean isWebMobile = productId == 5;
        final SignOnClientParams signOnParams =
                new SignOnClientParams(
                        settings.getInstallationId(),
                        productId,
                        settings.preferences,
                        isWebMobile);

        // The inner component gets the application context directly from Application rather than
        // through provideContext.
        return DaggerAppComponent.builder()
                .context(application.getApplicationContext())
                .analytics(analytics)
                .signOnParams(signOnParams)
                .debug(debugMode)
                .build();
    }

    /**
     * The LoginLauncher comes from AppComponent and the LocationProvider from
     * provideSettingsRepository, so both the component and Gson are built before the fetcher.
     */
    @Provides
    @Singleton
    public MobileConfigFetcher provideConfigManager(
            Context context,
            LoginLauncher loginLauncher,
            ApplicationSettings settings,
            LocationProvider locationProvider) {
        try {
            return new MobileConfigFetcher(
                    context,
                    loginLauncher,
                    settings,
                    locationProvider);
        } catch (Throwable throwable) {
            // Any throwable from the constructor, checked or not, reaches the caller unchanged
            // instead of being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Returns the component's AuthManager, so sessions seen here and inside AppComponent are the
     * same object.
     */
    @Provides
    @Singleton
    public AuthManager provideSessionStore(AppComponent appComponent) {
        return appComponent.authManager();
    }

    @Provides
    @Singleton
    public EventLogger provideEventLogger(AppComponent appComponent){ return appComponent.eventLogger(); }

    @Provides
    @Singleton
    public LoginLauncher provideLoginManager(AppComponent appComponent){ return appComponent.loginLauncher(); }

    @Provides
    @Singleton
    public ConnectivityManager provideConnectivityManager(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The helper shares the OkHttpClientFactory that provideServiceLocator also hands out.
     */
    @Provides
    @Singleton
    public ConnectivityHelper provideNetworkMonitor(ConnectivityManager connectivityManager, AppComponent appComponent){
        return new ConnectivityHelper(connectivityManager, appComponent.okHttpClientFactory());
    }

    /**
     * The CookieJar is the component's, so cookies stored by component code are visible to its
     * users here.
     */
    @Provides
    @Singleton
    public CookieJar provideApiClient(AppComponent appComponent){ return appComponent.apiClient(); }

    @Provides
    @Singleton
    public LoginViewModelFactory provideConfigStore(AppComponent appComponent){ return appComponent.loginViewModelFactory(); }

    /**
     * Builds the parser from the singleton builder, so it carries every type adapter registered in
     * provideJsonParserBuilder.
     */
    @Provides
    @Singleton
    public Gson provideJsonParser(GsonBuilder builder) {
        return builder.create();
    }

    @Provides
    @Singleton
    public GsonBuilder provideJsonParserBuilder() {
        final GsonBuilder builder = new GsonBuilder();
        // Adds the subscriber deserializers before any Gson is created from this builder.
        SubscriberDeserializers.registerDeserializers(builder);
        return builder;
    }

    /**
     * Reads license data from the app's assets through the application context.
     */
    @Provides
    @Singleton
    public LicenseDatabase provideLicenseLoader(Context context) {
        return new LicenseDatabase(context.getAssets());
    }

    @Provides
    @Singleton
    public LocationManager provideLocationManager(Context context) {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Provides
    @Singleton
    public LoginPublicApi provideApiService(AppComponent appComponent) {
        return appComponent.loginPublicApi();
    }

    @Provides
    @Singleton
    public LoginService provideLoginSession(AppComponent appComponent) {
        return appComponent.loginService();
    }

    @Provides
    @Singleton
    public NativeLoginViewModelFactory providePreferenceStore(AppComponent appComponent){ return appComponent.nativeLoginViewModelFactory(); }

    @Provides
    @Singleton
    public NotificationManager provideNotificationManager(Context context) {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Also the source for provideNetworkMonitor and provideSettingsRepository, which take it
     * straight from the component.
     */
    @Provides
    @Singleton
    public OkHttpClientFactory provideServiceLocator(AppComponent appComponent){ return  appComponent.okHttpClientFactory(); }

    @Provides
    @Singleton
    public PowerManager providePowerManager(Context context) {
        return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    }

    @Provides
    @Singleton
    public LocationProvider provideSettingsRepository(AppComponent appComponent, Gson jsonParser) {
        // Built here rather than taken from the component. It shares the Gson singleton that
        // carries the subscriber deserializers.
        return new LocationProvider(appComponent.okHttpClientFactory(), jsonParser);
    }

    /**
     * Region state is owned by ServerRegionManager's own getInstance, not created here.
     */
    @Provides
    @Singleton
    public ServerRegionManager provideServerRegionManager(Context context) {
        return ServerRegionManager.getInstance(context);
    }

    @Provides
    @Singleton
    public StorageService provideStorageService(AppComponent appComponent){
        return appComponent.storageService();
    }

    // Rethrows any throwable unchanged, checked ones included
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // At the call site T is inferred as RuntimeException, so the compiler asks for no throws
        // clause. The unchecked cast is erased to the Throwable bound and cannot fail. The
        // declared return type only lets callers write "throw rethrow(t)"; the method never
        // returns normally.
        throw (T) thrown;
    }
}
