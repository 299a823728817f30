/*
 * Implements AppComponent by wiring one provider per binding in initialize and answering each
 * provision method with get() on the matching provider. Each factory receives the providers it
 * depends on, so the objects form a graph built on first demand. Most of that graph hangs off
 * component.AppComponent, which itself needs the application, settings, analytics and debug flag.
 * The constructor takes the module, application and debug flag directly; the nested Builder only
 * carries two of them, and BaseApplication passes them to the constructor itself.
 */
package app.bootstrap;

import android.accounts.AccountManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import analytics.Analytics;

import okhttp3.CookieJar;

import app.auth.net.OkHttpClientFactory;
import app.di.AppModule;
import app.di.ProvideAccountManagerFactory;
import app.di.ProvideAnalyticsFactory;
import app.di.ProvideApiClientFactory;
import app.di.ProvideApiServiceFactory;
import app.di.ProvideAppComponentFactory;
import app.di.ProvideAppSettingsFactory;
import app.di.ProvideAuthApiFactory;
import app.di.ProvideConfigManagerFactory;
import app.di.ProvideConfigStoreFactory;
import app.di.ProvideConnectivityManagerFactory;
import app.di.ProvideContextFactory;
import app.di.ProvideEventLoggerFactory;
import app.di.ProvideJsonParserBuilderFactory;
import app.di.ProvideJsonParserFactory;
import app.di.ProvideLicenseLoaderFactory;
import app.di.ProvideLocationManagerFactory;
import app.di.ProvideLoginManagerFactory;
import app.di.ProvideLoginSessionFactory;
import app.di.ProvideNetworkMonitorFactory;
import app.di.ProvideNotificationManagerFactory;
import app.di.ProvidePowerManagerFactory;
import app.di.ProvidePreferenceStoreFactory;
import app.di.ProvideServerRegionManagerFactory;
import app.di.ProvideServiceLocatorFactory;
import app.di.ProvideSessionStoreFactory;
import app.di.ProvideSettingsRepositoryFactory;
import app.di.ProvideStorageServiceFactory;
import app.di.ProvideWifiManagerFactory;
import app.jwt.EventLogger;
import app.login.AuthManager;
import app.login.LoginViewModelFactory;
import app.login.NativeLoginViewModelFactory;
import app.util.ConnectivityHelper;

import com.tellevel.mobile.auth.api.v2.LoginPublicApi;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.model.ServerRegionManager;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigFetcher;
import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.ui.components.PhoneFieldRow;

import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;

import defaults.StorageService;

import javax.inject.Provider;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import location.LocationProvider;


/**
 * Dagger-generated implementation of AppComponent. Field names do not follow the types they hold;
 * for example, restClientProvider holds component.AppComponent and timeProvider holds GsonBuilder, so
 * look bindings up by type. Every binding except the application and the debug flag is wrapped in
 * DoubleCheck. It is built lazily on the first get(), created only once even when get() is called
 * concurrently, and the same instance is returned for the life of this component object.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppComponentImpl implements AppComponent {
  // Returns the exact Application object given to the constructor on every get(); it is not
  // wrapped in DoubleCheck because no construction happens.
  public Provider<Application> applicationProvider;


  public Provider<Context> contextProvider;

  public Provider<ApplicationSettings> applicationSettingsProvider;

  public Provider<Analytics> preferenceStoreProvider;

  // Consumed only by the component.AppComponent factory below.
  public Provider<Boolean> debugBuildProvider;

  // Holds component.AppComponent from another package, not this interface; it feeds fourteen later
  // providers.
  public Provider<component.AppComponent> restClientProvider;

  public Provider<LoginLauncher> loginManagerProvider;

  public Provider<AuthManager> apiClientFactoryProvider;

  public Provider<LocationManager> locationManagerProvider;

  public Provider<PowerManager> powerManagerProvider;

  public Provider<AccountManager> accountManagerProvider;

  public Provider<ServerRegionManager> serverRegionManagerProvider;

  public Provider<WifiManager> wifiManagerProvider;

  public Provider<NotificationManager> notificationManagerProvider;

  public Provider<ConnectivityManager> connectivityManagerProvider;

  public Provider<ConnectivityHelper> networkMonitorProvider;

  public Provider<LoginService> loginRouterProvider;

  public Provider<LoginViewModelFactory> accountStoreProvider;

  public Provider<NativeLoginViewModelFactory> tokenStoreProvider;

  // The GsonBuilder here feeds only analyticsTrackerProvider.
  public Provider<GsonBuilder> timeProvider;

  public Provider<Gson> analyticsTrackerProvider;

  public Provider<LocationProvider> deviceInfoProvider;

  public Provider<MobileConfigFetcher> configStoreProvider;

  // No method of this class reads cacheProvider, settingsProvider, authApiProvider or
  // credentialsApiProvider; they are reached only through their public fields.
  public Provider<OkHttpClientFactory> cacheProvider;

  public Provider<EventLogger> settingsProvider;

  public Provider<StorageService> featureFlagsProvider;

  public Provider<LicenseDatabase> licenseManagerProvider;

  public Provider<CookieJar> serviceHubProvider;

  public Provider<SubscriberApi> authApiProvider;

  public Provider<LoginPublicApi> credentialsApiProvider;

  // Storing the arguments builds nothing; the first provision-method call triggers the first
  // object construction.
  public AppComponentImpl(AppModule appModuleParam, Application applicationParam,
      Boolean debugBuildParam) {

    // Every field is assigned here and nowhere else in this class.
    initialize(appModuleParam, applicationParam, debugBuildParam);

  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final Application applicationParam,
      final Boolean debugBuildParam) {
    // Dagger's InstanceFactory.create rejects a null instance, so a null application or debug flag
    // fails here.
    this.applicationProvider = InstanceFactory.create(applicationParam);
    // Order matters in this method: each factory receives provider fields by value, so a provider
    // must be assigned before any line that passes it on, or the factory would hold null.
    this.contextProvider = DoubleCheck.provider(new ProvideContextFactory(appModuleParam, applicationProvider));
    // Settings and analytics depend only on the Context, so neither builds component.AppComponent.
    this.applicationSettingsProvider = DoubleCheck.provider(new ProvideAppSettingsFactory(appModuleParam, contextProvider));
    this.preferenceStoreProvider = DoubleCheck.provider(new ProvideAnalyticsFactory(appModuleParam, contextProvider));
    this.debugBuildProvider = InstanceFactory.create(debugBuildParam);
    // component.AppComponent is the hub of the graph: 14 later providers take it as input. The first request
    // for any of them builds it from the application, settings, analytics and debug flag.
    this.restClientProvider = DoubleCheck.provider(new ProvideAppComponentFactory(appModuleParam, applicationProvider, applicationSettingsProvider, preferenceStoreProvider, debugBuildProvider));
    // Like the other restClientProvider users below, its first get() builds
    // component.AppComponent, which in turn builds Context, settings and analytics.
    this.loginManagerProvider = DoubleCheck.provider(new ProvideLoginManagerFactory(appModuleParam, restClientProvider));
    this.apiClientFactoryProvider = DoubleCheck.provider(new ProvideSessionStoreFactory(appModuleParam, restClientProvider));
    // The Android system-service providers here need only the Context and skip
    // component.AppComponent.
    this.locationManagerProvider = DoubleCheck.provider(new ProvideLocationManagerFactory(appModuleParam, contextProvider));
    this.powerManagerProvider = DoubleCheck.provider(new ProvidePowerManagerFactory(appModuleParam, contextProvider));
    this.accountManagerProvider = DoubleCheck.provider(new ProvideAccountManagerFactory(appModuleParam, restClientProvider));
    this.serverRegionManagerProvider = DoubleCheck.provider(new ProvideServerRegionManagerFactory(appModuleParam, contextProvider));
    this.wifiManagerProvider = DoubleCheck.provider(new ProvideWifiManagerFactory(appModuleParam, contextProvider));
    this.notificationManagerProvider = DoubleCheck.provider(new ProvideNotificationManagerFactory(appModuleParam, contextProvider));
    this.connectivityManagerProvider = DoubleCheck.provider(new ProvideConnectivityManagerFactory(appModuleParam, contextProvider));
    // Combines two inputs: the ConnectivityManager from the Context and component.AppComponent.
    this.networkMonitorProvider = DoubleCheck.provider(new ProvideNetworkMonitorFactory(appModuleParam, connectivityManagerProvider, restClientProvider));
    this.loginRouterProvider = DoubleCheck.provider(new ProvideLoginSessionFactory(appModuleParam, restClientProvider));
    this.accountStoreProvider = DoubleCheck.provider(new ProvideConfigStoreFactory(appModuleParam, restClientProvider));
    this.tokenStoreProvider = DoubleCheck.provider(new ProvidePreferenceStoreFactory(appModuleParam, restClientProvider));
    // Needs nothing but the module, so it can be built without component.AppComponent.
    this.timeProvider = DoubleCheck.provider(new ProvideJsonParserBuilderFactory(appModuleParam));
    // Gson is built from the GsonBuilder singleton above, so both are created together on the
    // first request.
    this.analyticsTrackerProvider = DoubleCheck.provider(new ProvideJsonParserFactory(appModuleParam, timeProvider));
    // Takes both component.AppComponent and the Gson singleton.
    this.deviceInfoProvider = DoubleCheck.provider(new ProvideSettingsRepositoryFactory(appModuleParam, restClientProvider, analyticsTrackerProvider));
    // Depends on loginManager and deviceInfo, so its first get() also builds component.AppComponent and the
    // JSON parser chain.
    this.configStoreProvider = DoubleCheck.provider(new ProvideConfigManagerFactory(appModuleParam, contextProvider, loginManagerProvider, applicationSettingsProvider, deviceInfoProvider));
    this.cacheProvider = DoubleCheck.provider(new ProvideServiceLocatorFactory(appModuleParam, restClientProvider));
    this.settingsProvider = DoubleCheck.provider(new ProvideEventLoggerFactory(appModuleParam, restClientProvider));
    this.featureFlagsProvider = DoubleCheck.provider(new ProvideStorageServiceFactory(appModuleParam, restClientProvider));
    // Needs only the Context.
    this.licenseManagerProvider = DoubleCheck.provider(new ProvideLicenseLoaderFactory(appModuleParam, contextProvider));
    this.serviceHubProvider = DoubleCheck.provider(new ProvideApiClientFactory(appModuleParam, restClientProvider));
    this.authApiProvider = DoubleCheck.provider(new ProvideAuthApiFactory(appModuleParam, restClientProvider));
    this.credentialsApiProvider = DoubleCheck.provider(new ProvideApiServiceFactory(appModuleParam, restClientProvider));
  }

  @Override
  public LoginLauncher loginManager() {
    // Returns the same LoginLauncher instance that injectPhoneField and configStoreProvider
    // receive.
    return loginManagerProvider.get();
  }

  @Override
  public CookieJar serviceHub() {
    return serviceHubProvider.get();
  }

  @Override
  public LoginViewModelFactory accountStore() {
    // Returns a LoginViewModelFactory despite the method name; the same name-versus-type mismatch
    // holds for the other methods.
    return accountStoreProvider.get();
  }

  @Override
  public NativeLoginViewModelFactory tokenStore() {
    return tokenStoreProvider.get();
  }

  @Override
  public LoginService loginRouter() {
    return loginRouterProvider.get();
  }

  @Override
  public StorageService featureFlags() {
    return featureFlagsProvider.get();
  }

  @Override
  public AuthManager apiClientFactory() {
    return apiClientFactoryProvider.get();
  }

  @Override
  public MobileConfigFetcher configStore() {
    // A first call here builds Context, settings, analytics, component.AppComponent,
    // LoginLauncher, GsonBuilder, Gson and LocationProvider, in dependency order.
    return configStoreProvider.get();
  }

  @Override
  public Analytics preferenceStore() {
    return preferenceStoreProvider.get();
  }

  @Override
  public void injectPhoneField(PhoneFieldRow phoneField) {
    // Overwrites loginSession with the shared LoginLauncher singleton; a null row throws
    // NullPointerException here.
    phoneField.loginSession = loginManagerProvider.get();
  }

  @Override
  public LocationProvider deviceInfo() {
    return deviceInfoProvider.get();
  }

  @Override
  public ConnectivityHelper crashReporter() {
    // Returns the ConnectivityHelper built from ConnectivityManager and component.AppComponent.
    return networkMonitorProvider.get();
  }

  @Override
  public ApplicationSettings getApplicationSettings() {
    return applicationSettingsProvider.get();
  }

  @Override
  public Context getContext() {
    // The Context comes from the module factory applied to the application.
    return contextProvider.get();
  }

  @Override
  public Gson analyticsTracker() {
    return analyticsTrackerProvider.get();
  }

  @Override
  public NotificationManager getNotificationManager() {
    // Built from the Context alone.
    return notificationManagerProvider.get();
  }

  @Override
  public LicenseDatabase licenseManager() {
    return licenseManagerProvider.get();
  }

  // Plain holder with no build method; BaseApplication fills both fields, null-checks them and
  // then calls the constructor with a new AppModule.
  public static final class Builder {

    public Application application;

    public Boolean debugFlag;

    public Builder() {
    }
  }
}
