/*
 * Builds and holds the object graph for the capture part of the app on top of a parent
 * AppComponent, then injects activities, fragments, services and the CaptureApplication itself.
 * The Builder collects the application, a LogFileManager and the parent, and the constructor runs
 * initialize(), which wires providers in dependency order. Some providers forward to the parent on
 * every call; others are wrapped in DoubleCheck, so one instance lives as long as this component.
 * androidInjector() turns twenty-seven class-to-factory providers into a
 * DispatchingAndroidInjector, where a per-class factory creates a per-object injector that fills
 * the object's fields.
 */
package com.ixlevik;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import analytics.Analytics;
import okhttp3.CookieJar;
import recorder.AudioRecorder;
import app.bootstrap.AppComponent;
import app.capture.CaptureConfigValidator;
import app.capture.EvidenceRepository;
import connectivity.NetworkConnectivity;
import app.launch.EncryptionHelper;
import app.launch.KeyStore;
import location.LocationProvider;
import app.login.AuthManager;
import display.DisplayConfig;
import login.LoginTarget;
import app.login.LoginViewModelFactory;
import app.login.NativeLoginViewModelFactory;
import app.logging.LogFileManager;
import upload.PreferenceStore;
import evidence.db.UploadQueueHelper;
import defaults.StorageService;
import app.upload.CookieHeaderProvider;
import app.upload.ResponseFactory;
import app.upload.UploadDelegator;
import app.upload.UploadMetrics;
import app.upload.UploadNotifier;
import app.util.ConnectivityHelper;
import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.DebugDbFragment;
import app.evidence.ui.EvidenceDetailFragment;
import app.evidence.ui.EvidenceListFragment;
import app.videocapture.VideoCaptureController;
import app.videocapture.VideoCaptureSettings;
import app.videocapture.VideoCaptureViewModelFactory;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.tellevel.mobile.auth.login.LoginActivity;
import com.tellevel.mobile.auth.login.LoginFederatedFragment;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.login.NativeLoginActivity;
import com.ixlevik.activity.AudioCaptureActivity;
import com.ixlevik.activity.BulkEditActivity;
import com.ixlevik.activity.CameraCaptureActivity;
import com.ixlevik.activity.CustomerSupportActivity;
import com.ixlevik.activity.EvidenceDetailActivity;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.ImportEvidenceActivity;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.activity.VideoViewActivity;
import com.ixlevik.module.ApiServiceFactory;
import com.ixlevik.module.CaptureControllerFactory;
import com.ixlevik.module.CaptureModule;
import com.ixlevik.module.CaptureSettingsFactory;
import com.ixlevik.module.ConfigManagerFactory;
import com.ixlevik.module.ContentStoreFactory;
import com.ixlevik.module.CredentialsFactory;
import com.ixlevik.module.DeviceInfoFactory;
import com.ixlevik.module.HomeIntentFactory;
import com.ixlevik.module.KeyStoreFactory;
import com.ixlevik.module.LocalStoreFactory;
import com.ixlevik.module.NetworkServicesFactory;
import com.ixlevik.module.NotificationHelperFactory;
import com.ixlevik.module.RecorderFactory;
import com.ixlevik.module.SensorSourceFactory;
import com.ixlevik.module.SessionFactoryProvider;
import com.ixlevik.module.SessionStoreFactory;
import com.ixlevik.module.SettingsReaderFactory;
import com.ixlevik.module.StorageFactory;
import com.ixlevik.module.SyncManagerFactory;
import com.ixlevik.module.TelemetryFactory;
import com.ixlevik.module.UploadControllerFactory;
import com.ixlevik.module.UploadManagerFactory;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.ixlevik.sdk.activity.CountryChooser;
import com.ixlevik.sdk.config.MobileConfigFetcher;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.license.LicenseDatabase;
import com.ixlevik.sdk.license.OSSLicenseActivity;
import com.ixlevik.sdk.license.OSSLicenseListActivity;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.network.services.LogUploadClient;
import com.ixlevik.sdk.ui.components.PhoneFieldRow;
import com.ixlevik.network.service.InviteService;
import com.ixlevik.service.AudioRecorderService;
import com.ixlevik.service.EvidenceImporterService;
import com.ixlevik.uploader.JesterUploadManagerService;
import com.ixlevik.videocapture.VideoCaptureActivity;
import com.google.common.collect.ImmutableMap;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements AppComponent mostly by forwarding to the parent, so code that holds this component
 * gets the same parent-owned objects as code that holds the parent.
 */
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class DaggerCaptureComponent implements AppComponent {
  // Reference to this component, read by the anonymous providers in initialize() when their get()
  // runs, so the factories they build receive the component and not the anonymous provider object
  // itself.
  public final DaggerCaptureComponent self;

  // Source of every value this component does not build itself; the forwarding methods,
  // injectCaptureApplication and most nested injectors call it directly rather than going through
  // a provider field.
  public final AppComponent parentComponent;

  // Calls the parent's getContext() on each get() with no caching; most module factories in
  // initialize() take it as an input.
  public Provider<Context> contextProvider;

  // Calls the parent's loginManager() on each get(); used by the EvidenceManager and
  // CookieHeaderProvider factories.
  public Provider<LoginLauncher> loginSessionProvider;

  // Calls the parent's getApplicationSettings() on each get(); feeds the EvidenceManager,
  // LocationTracker and PreferenceStore factories.
  public Provider<ApplicationSettings> applicationSettingsProvider;

  // One EvidenceRepository per component, built from the context; injected into the upload
  // service, the importer, the debug, list, detail and menu fragments, and the video view, camera
  // and bulk-edit activities.
  public Provider<EvidenceRepository> preferenceProvider;

  // One EvidenceManager per component, built from the context, login launcher, settings and the
  // EvidenceRepository, so preferenceProvider has to be assigned before it.
  public Provider<EvidenceManager> appSettingsProvider;

  // One LocationTracker per component, built on top of the EvidenceManager; it also becomes the
  // application's sessionStore field.
  public Provider<LocationTracker> configHolderProvider;

  // Calls the parent's configStore() on each get(); one of the inputs of the capture config
  // manager.
  public Provider<MobileConfigFetcher> configProviderProvider;

  // Gson taken from the parent's analyticsTracker() on each get(); the capture config manager is
  // built with it.
  public Provider<Gson> accountManagerProvider;

  // One MobileConfigManager for CaptureConfig per component, built from the context, the config
  // fetcher and the Gson instance; many screens read it.
  public Provider<MobileConfigManager<CaptureConfig>> captureConfigProvider;

  // One UploadQueueHelper per component, built from the context alone; it also feeds the
  // UploadMetrics provider and becomes the application's uploadStatusTracker.
  public Provider<UploadQueueHelper> networkClientProvider;

  // Calls the parent's deviceInfo() on each get(); both the log upload client and the invite
  // service are built from it.
  public Provider<LocationProvider> locationProviderProvider;

  // One LogUploadClient per component, built from the LocationProvider and handed to the
  // application.
  public Provider<LogUploadClient> serviceClientProvider;

  // One CookieHeaderProvider per component, built from the login launcher; the upload service
  // receives it as its upload authenticator.
  public Provider<CookieHeaderProvider> mediaStoreProvider;

  // One EncryptionHelper per component, created by KeyStoreFactory from the context.
  public Provider<EncryptionHelper> encryptionProvider;

  // One KeyStore per component, created by LocalStoreFactory from the context.
  public Provider<KeyStore> keyStoreProvider;

  // One UploadDelegator per component that combines the EncryptionHelper and KeyStore, so both
  // fields must exist before it is created.
  public Provider<UploadDelegator> dispatchingInjector;

  // From here to loginTargetFactoryProvider, each field supplies one value of the
  // androidInjector() map; they are typed Object, so the map builder casts them to raw Provider.
  public Provider<Object> audioCaptureFactoryProvider;

  public Provider<Object> bulkEditFactoryProvider;

  public Provider<Object> audioServiceProvider;

  public Provider<Object> backupServiceProvider;

  public Provider<Object> configServiceProvider;

  public Provider<Object> deviceServiceProvider;

  public Provider<Object> eventServiceProvider;

  public Provider<Object> fileServiceProvider;

  public Provider<Object> gpsServiceProvider;

  public Provider<Object> httpServiceProvider;

  public Provider<Object> indexServiceProvider;

  public Provider<Object> jobServiceProvider;

  public Provider<Object> keyServiceProvider;

  public Provider<Object> logServiceProvider;

  public Provider<Object> debugDbFactoryProvider;

  public Provider<Object> audioRecorderFactoryProvider;

  public Provider<Object> evidenceImporterFactoryProvider;

  public Provider<Object> jesterUploadFactoryProvider;

  public Provider<Object> categoryListFactoryProvider;

  public Provider<Object> countryChooserFactoryProvider;

  public Provider<Object> ossLicenseListFactoryProvider;

  public Provider<Object> ossLicenseFactoryProvider;

  public Provider<Object> enterAgencyFactoryProvider;

  public Provider<Object> loginActivityFactoryProvider;

  public Provider<Object> nativeLoginFactoryProvider;

  public Provider<Object> loginFederatedFactoryProvider;

  public Provider<Object> loginTargetFactoryProvider;

  // Calls the parent's getNotificationManager() on each get(); fed to both the notification helper
  // and the upload notifier factory.
  public Provider<NotificationManager> notificationManagerProvider;

  // One NotificationChannelCreator per component; AudioRecorderService and the application's
  // notificationChannels field both receive it.
  public Provider<NotificationChannelCreator> notificationHelperProvider;

  // Wraps the LogFileManager passed to the Builder; get() returns that same object each time.
  public Provider<LogFileManager> executorProvider;

  // One CaptureLogManager per component, built from the context and the Builder's LogFileManager;
  // becomes the application's logManager.
  public Provider<CaptureLogManager> uploadSchedulerProvider;

  // One AudioRecorder per component, built from the module alone; injected into
  // AudioRecorderService.
  public Provider<AudioRecorder> eventBusProvider;

  // One CaptureConfigValidator per component, built from the context and the capture config
  // manager; the list and detail fragments and BulkEditActivity receive it.
  public Provider<CaptureConfigValidator> evidenceRepositoryProvider;

  // One InviteService per component, built from the LocationProvider; PesActivity is its only
  // consumer here.
  public Provider<InviteService> uploadServiceProvider;

  // One VideoCaptureSettings per component, built from the context; used by the video capture
  // controller and SettingsActivity.
  public Provider<VideoCaptureSettings> videoProcessorProvider;

  // One NetworkConnectivity per component, built from the context; its only consumer here is
  // thumbnailCacheProvider.
  public Provider<NetworkConnectivity> databaseProvider;

  // One ResponseFactory per component, built from NetworkConnectivity and injected into the upload
  // service.
  public Provider<ResponseFactory> thumbnailCacheProvider;

  // One Intent per component, built from the context by HomeIntentFactory and passed into the
  // upload notifier factory.
  public Provider<Intent> intentProvider;

  // One UploadNotifier per component, needing the notification manager, the notification helper
  // and the Intent, so those three are assigned before it.
  public Provider<UploadNotifier> tempFileProvider;

  // One PreferenceStore per component, derived from the application settings; the upload service
  // uses it as its upload policy.
  public Provider<PreferenceStore> preferenceStoreProvider;

  // Analytics taken from the parent's preferenceStore() on each get(); one of the inputs of
  // UploadMetrics.
  public Provider<Analytics> permissionProvider;

  // One UploadMetrics per component, built from Analytics, the UploadQueueHelper and the
  // EvidenceManager.
  public Provider<UploadMetrics> syncManagerProvider;

  // The Builder is the usual way in, because it checks that the three required inputs are present
  // and supplies a fresh CaptureModule.
  public DaggerCaptureComponent(CaptureModule captureModuleParam, AppComponent appComponentParam,
      CaptureApplication captureApplicationParam, LogFileManager executorModuleParam) {
    this.self = this;
    this.parentComponent = appComponentParam;
    initialize(captureModuleParam, appComponentParam, captureApplicationParam, executorModuleParam);
  }

  // Each factory receives the current value of the provider fields it names, so a field used as an
  // argument has to be assigned on an earlier line or the factory is handed null. Parent-backed
  // providers are plain forwarders; module-built ones are wrapped in DoubleCheck, so their first
  // get() creates the value and later calls return it. Nothing is built here: objects appear on
  // first get().
  @SuppressWarnings("unchecked")
  private void initialize(final CaptureModule captureModuleParam,
      final AppComponent appComponentParam, final CaptureApplication captureApplicationParam,
      final LogFileManager executorModuleParam) {
    // The three parent forwarders come first because most module factories below take at least one
    // of them.
    this.contextProvider = new ContextFactory(appComponentParam);
    this.loginSessionProvider = new AuthSessionFactory(appComponentParam);
    this.applicationSettingsProvider = new ApplicationSettingsFactory(appComponentParam);
    // DoubleCheck makes this one EvidenceRepository per component; concurrent first calls still
    // yield a single instance.
    this.preferenceProvider = DoubleCheck.provider(new DeviceInfoFactory(captureModuleParam, contextProvider));
    // Needs preferenceProvider from the line above; swapping the two lines would pass null into
    // UploadControllerFactory.
    this.appSettingsProvider = DoubleCheck.provider(new UploadControllerFactory(captureModuleParam, contextProvider, loginSessionProvider, applicationSettingsProvider, preferenceProvider));
    // Follows appSettingsProvider because UploadManagerFactory takes it.
    this.configHolderProvider = DoubleCheck.provider(new UploadManagerFactory(captureModuleParam, contextProvider, applicationSettingsProvider, appSettingsProvider));
    this.configProviderProvider = new ConfigProviderFactory(appComponentParam);
    this.accountManagerProvider = new AccountManagerFactory(appComponentParam);
    // Uses the fetcher and Gson forwarders created on the two previous lines.
    this.captureConfigProvider = DoubleCheck.provider(new ConfigManagerFactory(captureModuleParam, contextProvider, configProviderProvider, accountManagerProvider));
    this.networkClientProvider = DoubleCheck.provider(new ContentStoreFactory(captureModuleParam, contextProvider));
    this.locationProviderProvider = new LocationProviderFactory(appComponentParam);
    // locationProviderProvider is assigned on the line before because this factory takes it.
    this.serviceClientProvider = DoubleCheck.provider(new NetworkServicesFactory(captureModuleParam, locationProviderProvider));
    this.mediaStoreProvider = DoubleCheck.provider(new CredentialsFactory(captureModuleParam, loginSessionProvider));
    this.encryptionProvider = DoubleCheck.provider(new KeyStoreFactory(captureModuleParam, contextProvider));
    this.keyStoreProvider = DoubleCheck.provider(new LocalStoreFactory(captureModuleParam, contextProvider));
    // Both key-related providers above must already exist before this one combines them.
    this.dispatchingInjector = DoubleCheck.provider(new SessionStoreFactory(captureModuleParam, encryptionProvider, keyStoreProvider));
    // Each provider hands out a fresh injector factory for one class of androidInjector()'s map.
    this.audioCaptureFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        // self is the component here; inside the anonymous class, this would be the provider
        // object.
        return new AudioCaptureFactory(self);
      }
    };
    this.bulkEditFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new BulkEditFactory(self);
      }
    };
    // Feeds the CameraCaptureActivity entry of the injector map.
    this.audioServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new AudioServiceProvider(self);
      }
    };
    // Feeds the CustomerSupportActivity entry of the injector map.
    this.backupServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new BackupServiceProvider(self);
      }
    };
    // Feeds the EvidenceDetailActivity entry of the injector map.
    this.configServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new ConfigServiceProvider(self);
      }
    };
    // Feeds the HomeActivity entry of the injector map.
    this.deviceServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new DeviceServiceProvider(self);
      }
    };
    // Feeds the ImportEvidenceActivity entry of the injector map.
    this.eventServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new EventServiceProvider(self);
      }
    };
    // Feeds the PesActivity entry of the injector map.
    this.fileServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new FileServiceProvider(self);
      }
    };
    // Feeds the SettingsActivity entry of the injector map.
    this.gpsServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new GpsServiceProvider(self);
      }
    };
    // Feeds the VideoViewActivity entry of the injector map.
    this.httpServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new HttpServiceProvider(self);
      }
    };
    // Feeds the VideoCaptureActivity entry of the injector map.
    this.indexServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new IndexServiceProvider(self);
      }
    };
    // Feeds the CaptureMenuFragment entry of the injector map.
    this.jobServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new JobServiceProvider(self);
      }
    };
    // Feeds the EvidenceDetailFragment entry of the injector map.
    this.keyServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new KeyServiceProvider(self);
      }
    };
    // Feeds the EvidenceListFragment entry of the injector map.
    this.logServiceProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new LogServiceProvider(self);
      }
    };
    this.debugDbFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new DebugDbFactory(self);
      }
    };
    // Services go through the same map as activities; this entry serves AudioRecorderService.
    this.audioRecorderFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new AudioRecorderFactory(self);
      }
    };
    this.evidenceImporterFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new EvidenceImporterFactory(self);
      }
    };
    this.jesterUploadFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new JesterUploadFactory(self);
      }
    };
    this.categoryListFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new CategoryListFactory(self);
      }
    };
    this.countryChooserFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new CountryChooserFactory(self);
      }
    };
    this.ossLicenseListFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new OSSLicenseListFactory(self);
      }
    };
    this.ossLicenseFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new OSSLicenseFactory(self);
      }
    };
    this.enterAgencyFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new EnterAgencyFactory(self);
      }
    };
    this.loginActivityFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new LoginActivityFactory(self);
      }
    };
    this.nativeLoginFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new NativeLoginFactory(self);
      }
    };
    this.loginFederatedFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new LoginFederatedFactory(self);
      }
    };
    // The LoginTarget injector does nothing, but the entry means dispatching a LoginTarget finds a
    // factory instead of throwing for a missing key.
    this.loginTargetFactoryProvider = new Provider<Object>() {
      @Override
      public Object get() {
        return new LoginTargetFactory(self);
      }
    };
    // A plain forwarder that must exist before the notification helper and the upload notifier
    // factory capture it.
    this.notificationManagerProvider = new NotificationManagerProvider(appComponentParam);
    this.notificationHelperProvider = DoubleCheck.provider(new NotificationHelperFactory(captureModuleParam, contextProvider, notificationManagerProvider));
    // InstanceFactory.create rejects a null instance, although the Builder has already refused
    // null.
    this.executorProvider = InstanceFactory.create(executorModuleParam);
    this.uploadSchedulerProvider = DoubleCheck.provider(new StorageFactory(captureModuleParam, contextProvider, executorProvider));
    this.eventBusProvider = DoubleCheck.provider(new RecorderFactory(captureModuleParam));
    // Takes captureConfigProvider, which was assigned at the config-manager step near the top.
    this.evidenceRepositoryProvider = DoubleCheck.provider(new CaptureSettingsFactory(captureModuleParam, contextProvider, captureConfigProvider));
    this.uploadServiceProvider = DoubleCheck.provider(new ApiServiceFactory(captureModuleParam, locationProviderProvider));
    this.videoProcessorProvider = DoubleCheck.provider(new TelemetryFactory(captureModuleParam, contextProvider));
    this.databaseProvider = DoubleCheck.provider(new SensorSourceFactory(captureModuleParam, contextProvider));
    // databaseProvider is assigned on the line above because this factory takes it.
    this.thumbnailCacheProvider = DoubleCheck.provider(new SessionFactoryProvider(captureModuleParam, databaseProvider));
    this.intentProvider = DoubleCheck.provider(new HomeIntentFactory(captureModuleParam, contextProvider));
    // The last of its four inputs, intentProvider, is assigned on the line before.
    this.tempFileProvider = DoubleCheck.provider(new CaptureControllerFactory(captureModuleParam, contextProvider, notificationManagerProvider, notificationHelperProvider, intentProvider));
    this.preferenceStoreProvider = DoubleCheck.provider(new SettingsReaderFactory(captureModuleParam, applicationSettingsProvider));
    this.permissionProvider = new PermissionProvider(appComponentParam);
    // permissionProvider is created just above; the other two inputs were assigned earlier in this
    // method.
    this.syncManagerProvider = DoubleCheck.provider(new SyncManagerFactory(captureModuleParam, permissionProvider, networkClientProvider, appSettingsProvider));
  }

  // The forwarding methods below each ask the parent at call time; checkNotNullFromComponent
  // throws NullPointerException if the parent returns null, so callers get either a value or an
  // exception.
  @Override
  public LoginLauncher loginManager() {
    return Preconditions.checkNotNullFromComponent(parentComponent.loginManager());
  }

  @Override
  public CookieJar serviceHub() {
    return Preconditions.checkNotNullFromComponent(parentComponent.serviceHub());
  }

  @Override
  public LoginViewModelFactory accountStore() {
    return Preconditions.checkNotNullFromComponent(parentComponent.accountStore());
  }

  @Override
  public NativeLoginViewModelFactory tokenStore() {
    return Preconditions.checkNotNullFromComponent(parentComponent.tokenStore());
  }

  @Override
  public LoginService loginRouter() {
    return Preconditions.checkNotNullFromComponent(parentComponent.loginRouter());
  }

  @Override
  public StorageService featureFlags() {
    return Preconditions.checkNotNullFromComponent(parentComponent.featureFlags());
  }

  @Override
  public AuthManager apiClientFactory() {
    return Preconditions.checkNotNullFromComponent(parentComponent.apiClientFactory());
  }

  @Override
  public MobileConfigFetcher configStore() {
    return Preconditions.checkNotNullFromComponent(parentComponent.configStore());
  }

  @Override
  public Analytics preferenceStore() {
    return Preconditions.checkNotNullFromComponent(parentComponent.preferenceStore());
  }

  // Handled here rather than forwarded: the row's fields are filled from this component's own
  // injection step.
  @Override
  public void injectPhoneField(PhoneFieldRow phoneFieldRow) {
    injectPhoneFieldRow(phoneFieldRow);
  }

  @Override
  public LocationProvider deviceInfo() {
    return Preconditions.checkNotNullFromComponent(parentComponent.deviceInfo());
  }

  @Override
  public ConnectivityHelper crashReporter() {
    return Preconditions.checkNotNullFromComponent(parentComponent.crashReporter());
  }

  @Override
  public ApplicationSettings getApplicationSettings() {
    return Preconditions.checkNotNullFromComponent(parentComponent.getApplicationSettings());
  }

  @Override
  public Context getContext() {
    return Preconditions.checkNotNullFromComponent(parentComponent.getContext());
  }

  @Override
  public Gson analyticsTracker() {
    return Preconditions.checkNotNullFromComponent(parentComponent.analyticsTracker());
  }

  @Override
  public NotificationManager getNotificationManager() {
    return Preconditions.checkNotNullFromComponent(parentComponent.getNotificationManager());
  }

  @Override
  public LicenseDatabase licenseManager() {
    return Preconditions.checkNotNullFromComponent(parentComponent.licenseManager());
  }

  // Builds a new dispatcher and a new class map on every call, with an empty string-keyed map. The
  // factory providers inside are fields, so separate dispatchers still share them. For a
  // HomeActivity, the dispatcher looks up HomeActivity.class, calls deviceServiceProvider.get()
  // for a new DeviceServiceProvider, whose create() returns a HomeInjector that sets eight fields.
  // An object whose class has no key makes inject() throw IllegalArgumentException.
  public final DispatchingAndroidInjector<Object> androidInjector() {
    return DispatchingAndroidInjector_Factory.newInstance(getMapOfClassOfAndProviderOfFactory(), ImmutableMap.<String, Provider<AndroidInjector.Factory<?>>>of());
  }

  // Reads loginManager() from the parent at each call, so the row receives whatever the parent
  // holds at that moment.
  private PhoneFieldRow injectPhoneFieldRow(PhoneFieldRow instance) {
    PhoneFieldRow_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(parentComponent.loginManager()));
    return instance;
  }

  // The dispatcher looks an object up by its own runtime class, so a subclass of a listed type
  // would need its own entry.
  private ImmutableMap<Class<?>, Provider<AndroidInjector.Factory<?>>> getMapOfClassOfAndProviderOfFactory(
      ) {
    // Holds 27 entries, matching the expected size passed to the builder; Guava's build() throws
    // IllegalArgumentException on a duplicate key, so adding a type twice fails the first time the
    // map is built. The raw Provider casts let the Provider<Object> fields sit in a map typed for
    // injector factories.
    return ImmutableMap.<Class<?>, Provider<AndroidInjector.Factory<?>>>builderWithExpectedSize(27).put(AudioCaptureActivity.class, (Provider) audioCaptureFactoryProvider).put(BulkEditActivity.class, (Provider) bulkEditFactoryProvider).put(CameraCaptureActivity.class, (Provider) audioServiceProvider).put(CustomerSupportActivity.class, (Provider) backupServiceProvider).put(EvidenceDetailActivity.class, (Provider) configServiceProvider).put(HomeActivity.class, (Provider) deviceServiceProvider).put(ImportEvidenceActivity.class, (Provider) eventServiceProvider).put(PesActivity.class, (Provider) fileServiceProvider).put(SettingsActivity.class, (Provider) gpsServiceProvider).put(VideoViewActivity.class, (Provider) httpServiceProvider).put(VideoCaptureActivity.class, (Provider) indexServiceProvider).put(CaptureMenuFragment.class, (Provider) jobServiceProvider).put(EvidenceDetailFragment.class, (Provider) keyServiceProvider).put(EvidenceListFragment.class, (Provider) logServiceProvider).put(DebugDbFragment.class, (Provider) debugDbFactoryProvider).put(AudioRecorderService.class, (Provider) audioRecorderFactoryProvider).put(EvidenceImporterService.class, (Provider) evidenceImporterFactoryProvider).put(JesterUploadManagerService.class, (Provider) jesterUploadFactoryProvider).put(CategoryListActivity.class, (Provider) categoryListFactoryProvider).put(CountryChooser.class, (Provider) countryChooserFactoryProvider).put(OSSLicenseListActivity.class, (Provider) ossLicenseListFactoryProvider).put(OSSLicenseActivity.class, (Provider) ossLicenseFactoryProvider).put(EnterAgencyActivity.class, (Provider) enterAgencyFactoryProvider).put(LoginActivity.class, (Provider) loginActivityFactoryProvider).put(NativeLoginActivity.class, (Provider) nativeLoginFactoryProvider).put(LoginFederatedFragment.class, (Provider) loginFederatedFactoryProvider).put(LoginTarget.class, (Provider) loginTargetFactoryProvider).build();
  }

  // Keeps neither constructor argument, so inject() has nothing it could read.
  public static final class LoginTargetInjector implements AndroidInjector {
    public LoginTargetInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        LoginTarget loginTargetParam) {
    }

    @Override
    public void inject(Object arg0) {
      // LoginTarget has no injected members.
    }
  }

  // Keeps the component but not the fragment; inject() works on the object it is handed.
  public static final class LoginFederatedInjector implements AndroidInjector {
    public LoginFederatedInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        LoginFederatedFragment instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      // The cast throws ClassCastException for any other type; the dispatcher passes the same
      // object that selected this injector through its factory.
      injectLoginFederatedFragment((LoginFederatedFragment) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private LoginFederatedFragment injectLoginFederatedFragment(LoginFederatedFragment instance) {
      // The presenter is the parent's loginRouter(), read at injection time.
      LoginFederatedFragment_MembersInjector.injectSetPresenter(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginRouter()));
      return instance;
    }
  }

  // Three values come from the parent, and the fourth is a new dispatcher from this component.
  public static final class NativeLoginInjector implements AndroidInjector {
    public NativeLoginInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        NativeLoginActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectNativeLoginActivity((NativeLoginActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private NativeLoginActivity injectNativeLoginActivity(NativeLoginActivity instance) {
      NativeLoginActivity_MembersInjector.injectAnalyticsApi(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      NativeLoginActivity_MembersInjector.injectClientConfig(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginRouter()));
      // androidInjector() builds a fresh dispatcher and map for this one activity instance.
      NativeLoginActivity_MembersInjector.injectDispatchingAndroidInjector(instance, daggerCaptureComponent.androidInjector());
      NativeLoginActivity_MembersInjector.injectNativeLoginViewModelFactory(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.tokenStore()));
      return instance;
    }
  }

  // Analytics and the presenter come from the parent, and the activity also receives its own
  // dispatcher.
  public static final class LoginActivityInjector implements AndroidInjector {
    public LoginActivityInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        LoginActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectLoginActivity((LoginActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private LoginActivity injectLoginActivity(LoginActivity instance) {
      LoginActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      LoginActivity_MembersInjector.injectLoginPresenter(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginRouter()));
      LoginActivity_MembersInjector.injectAndroidInjector(instance, daggerCaptureComponent.androidInjector());
      return instance;
    }
  }

  // All three values come from the parent; none comes from this component's providers.
  public static final class EnterAgencyInjector implements AndroidInjector {
    public EnterAgencyInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        EnterAgencyActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectEnterAgencyActivity((EnterAgencyActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private EnterAgencyActivity injectEnterAgencyActivity(EnterAgencyActivity instance) {
      EnterAgencyActivity_MembersInjector.injectViewModelFactory(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.accountStore()));
      EnterAgencyActivity_MembersInjector.injectSessionManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.apiClientFactory()));
      EnterAgencyActivity_MembersInjector.injectAuthenticator(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.serviceHub()));
      return instance;
    }
  }

  // Sets the license database from the parent's licenseManager().
  public static final class OSSLicenseInjector implements AndroidInjector {
    public OSSLicenseInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        OSSLicenseActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectOSSLicenseActivity((OSSLicenseActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private OSSLicenseActivity injectOSSLicenseActivity(OSSLicenseActivity instance) {
      OSSLicenseActivity_MembersInjector.injectLicenseDatabase(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.licenseManager()));
      return instance;
    }
  }

  // Same single field as OSSLicenseInjector, for the list screen.
  public static final class OSSLicenseListInjector implements AndroidInjector {
    public OSSLicenseListInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        OSSLicenseListActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectOSSLicenseListActivity((OSSLicenseListActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private OSSLicenseListActivity injectOSSLicenseListActivity(OSSLicenseListActivity instance) {
      OSSLicenseListActivity_MembersInjector.injectLicenseDatabase(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.licenseManager()));
      return instance;
    }
  }

  // Receives only Analytics, read from the parent.
  public static final class CountryChooserInjector implements AndroidInjector {
    public CountryChooserInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        CountryChooser instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectCountryChooser((CountryChooser) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private CountryChooser injectCountryChooser(CountryChooser instance) {
      CountryChooser_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      return instance;
    }
  }

  // Receives the login launcher and Analytics, both read from the parent.
  public static final class CategoryListInjector implements AndroidInjector {
    public CategoryListInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        CategoryListActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectCategoryListActivity((CategoryListActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private CategoryListActivity injectCategoryListActivity(CategoryListActivity instance) {
      CategoryListActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginManager()));
      CategoryListActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      return instance;
    }
  }

  // Sets eight fields, all from this component's providers and none from the parent, so the first
  // injection can create several scoped objects at once.
  public static final class JesterUploadInjector implements AndroidInjector {
    public JesterUploadInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        JesterUploadManagerService instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectJesterUploadManagerService((JesterUploadManagerService) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private JesterUploadManagerService injectJesterUploadManagerService(
        JesterUploadManagerService instance) {
      // The first get() on thumbnailCacheProvider builds NetworkConnectivity through
      // databaseProvider before the ResponseFactory, and later injections reuse both.
      JesterUploadManagerService_MembersInjector.injectUploadManagerFactory(instance, daggerCaptureComponent.thumbnailCacheProvider.get());
      JesterUploadManagerService_MembersInjector.injectUploadQueueHelper(instance, daggerCaptureComponent.networkClientProvider.get());
      JesterUploadManagerService_MembersInjector.injectEvidenceRepository(instance, daggerCaptureComponent.preferenceProvider.get());
      // The first get() on tempFileProvider also creates the notification helper and the Intent it
      // depends on.
      JesterUploadManagerService_MembersInjector.injectNotifier(instance, daggerCaptureComponent.tempFileProvider.get());
      JesterUploadManagerService_MembersInjector.injectUploadPolicy(instance, daggerCaptureComponent.preferenceStoreProvider.get());
      JesterUploadManagerService_MembersInjector.injectAppSettings(instance, daggerCaptureComponent.appSettingsProvider.get());
      JesterUploadManagerService_MembersInjector.injectUploadAuthenticator(instance, daggerCaptureComponent.mediaStoreProvider.get());
      // UploadMetrics is built from the same UploadQueueHelper and EvidenceManager instances
      // injected a few lines above.
      JesterUploadManagerService_MembersInjector.injectTelemetry(instance, daggerCaptureComponent.syncManagerProvider.get());
      return instance;
    }
  }

  // Mixes scoped values (EvidenceManager, LocationTracker, EvidenceRepository) with settings and
  // Analytics read from the parent.
  public static final class EvidenceImporterInjector implements AndroidInjector {
    public EvidenceImporterInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        EvidenceImporterService instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectEvidenceImporterService((EvidenceImporterService) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private EvidenceImporterService injectEvidenceImporterService(EvidenceImporterService instance) {
      EvidenceImporterService_MembersInjector.injectStorage(instance, daggerCaptureComponent.appSettingsProvider.get());
      EvidenceImporterService_MembersInjector.injectSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      EvidenceImporterService_MembersInjector.injectMediaRepository(instance, daggerCaptureComponent.configHolderProvider.get());
      EvidenceImporterService_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      EvidenceImporterService_MembersInjector.injectMediaDb(instance, daggerCaptureComponent.preferenceProvider.get());
      return instance;
    }
  }

  // Receives the AudioRecorder and the NotificationChannelCreator, one instance of each per
  // component.
  public static final class AudioRecorderInjector implements AndroidInjector {
    public AudioRecorderInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        AudioRecorderService instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectAudioRecorderService((AudioRecorderService) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private AudioRecorderService injectAudioRecorderService(AudioRecorderService instance) {
      AudioRecorderService_MembersInjector.injectRecorder(instance, daggerCaptureComponent.eventBusProvider.get());
      AudioRecorderService_MembersInjector.injectAppSettings(instance, daggerCaptureComponent.notificationHelperProvider.get());
      return instance;
    }
  }

  // Serves DebugDbFragment by reading the UploadQueueHelper and the EvidenceRepository.
  public static final class CaptureMediaInjector implements AndroidInjector {
    public CaptureMediaInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        DebugDbFragment instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectDebugDbFragment((DebugDbFragment) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private DebugDbFragment injectDebugDbFragment(DebugDbFragment instance) {
      DebugDbFragment_MembersInjector.injectUploadQueueSource(instance, daggerCaptureComponent.networkClientProvider.get());
      DebugDbFragment_MembersInjector.injectEvidenceSource(instance, daggerCaptureComponent.preferenceProvider.get());
      return instance;
    }
  }

  // Serves EvidenceListFragment with six values; Analytics is the only one taken from the parent.
  public static final class MediaInjector implements AndroidInjector {
    public MediaInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        EvidenceListFragment instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectEvidenceListFragment((EvidenceListFragment) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private EvidenceListFragment injectEvidenceListFragment(EvidenceListFragment instance) {
      EvidenceListFragment_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      EvidenceListFragment_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      EvidenceListFragment_MembersInjector.injectRepository(instance, daggerCaptureComponent.appSettingsProvider.get());
      EvidenceListFragment_MembersInjector.injectUploader(instance, daggerCaptureComponent.evidenceRepositoryProvider.get());
      EvidenceListFragment_MembersInjector.injectEvidenceLookup(instance, daggerCaptureComponent.preferenceProvider.get());
      // dispatchingInjector holds the UploadDelegator, not an Android injector; its first get()
      // creates the encryption helper and the key store.
      EvidenceListFragment_MembersInjector.injectUploadScheduler(instance, daggerCaptureComponent.dispatchingInjector.get());
      return instance;
    }
  }

  // Serves EvidenceDetailFragment with seven values, two of them read from the parent.
  public static final class MediaViewInjector implements AndroidInjector {
    public MediaViewInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        EvidenceDetailFragment instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectEvidenceDetailFragment((EvidenceDetailFragment) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private EvidenceDetailFragment injectEvidenceDetailFragment(EvidenceDetailFragment instance) {
      EvidenceDetailFragment_MembersInjector.injectApplicationSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      EvidenceDetailFragment_MembersInjector.injectCaptureConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      EvidenceDetailFragment_MembersInjector.injectThumbnailGenerator(instance, daggerCaptureComponent.appSettingsProvider.get());
      EvidenceDetailFragment_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      EvidenceDetailFragment_MembersInjector.injectMetadataValidator(instance, daggerCaptureComponent.evidenceRepositoryProvider.get());
      EvidenceDetailFragment_MembersInjector.injectEvidenceRepository(instance, daggerCaptureComponent.preferenceProvider.get());
      EvidenceDetailFragment_MembersInjector.injectStatusResolver(instance, daggerCaptureComponent.networkClientProvider.get());
      return instance;
    }
  }

  // Serves CaptureMenuFragment; the login launcher and Analytics come from the parent, the other
  // four from scoped providers.
  public static final class CaptureInjector implements AndroidInjector {
    public CaptureInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        CaptureMenuFragment instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectCaptureMenuFragment((CaptureMenuFragment) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private CaptureMenuFragment injectCaptureMenuFragment(CaptureMenuFragment instance) {
      CaptureMenuFragment_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginManager()));
      CaptureMenuFragment_MembersInjector.injectUploadStatusProvider(instance, daggerCaptureComponent.networkClientProvider.get());
      CaptureMenuFragment_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      CaptureMenuFragment_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      CaptureMenuFragment_MembersInjector.injectQueryHelper(instance, daggerCaptureComponent.preferenceProvider.get());
      CaptureMenuFragment_MembersInjector.injectQueueCleaner(instance, daggerCaptureComponent.configHolderProvider.get());
      return instance;
    }
  }

  // Serves VideoCaptureActivity by building its view-model factory directly rather than injecting
  // a shared instance.
  public static final class VideoCaptureInjector implements AndroidInjector {
    public VideoCaptureInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        VideoCaptureActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectVideoCaptureActivity((VideoCaptureActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private VideoCaptureActivity injectVideoCaptureActivity(VideoCaptureActivity instance) {
      // Creates a new VideoCaptureController and a new VideoCaptureViewModelFactory for each
      // injection, though their inputs are the scoped instances; preferenceStore() is called
      // twice, once for the factory and once for the controller.
      VideoCaptureActivity_MembersInjector.injectViewModelFactory(instance, new VideoCaptureViewModelFactory(Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()), new VideoCaptureController(daggerCaptureComponent.appSettingsProvider.get(), daggerCaptureComponent.configHolderProvider.get(), Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()), Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()), daggerCaptureComponent.videoProcessorProvider.get())));
      return instance;
    }
  }

  // Serves VideoViewActivity with the EvidenceRepository and Analytics.
  public static final class VideoViewInjector implements AndroidInjector {
    public VideoViewInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        VideoViewActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectVideoViewActivity((VideoViewActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private VideoViewActivity injectVideoViewActivity(VideoViewActivity instance) {
      VideoViewActivity_MembersInjector.injectEvidenceRepository(instance, daggerCaptureComponent.preferenceProvider.get());
      VideoViewActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      return instance;
    }
  }

  // Serves SettingsActivity; the capture config manager and VideoCaptureSettings are scoped, while
  // the other three come from the parent.
  public static final class SettingsInjector implements AndroidInjector {
    public SettingsInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        SettingsActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectSettingsActivity((SettingsActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private SettingsActivity injectSettingsActivity(SettingsActivity instance) {
      SettingsActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      SettingsActivity_MembersInjector.injectSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      SettingsActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginManager()));
      SettingsActivity_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      SettingsActivity_MembersInjector.injectHighResolutionSettings(instance, daggerCaptureComponent.videoProcessorProvider.get());
      return instance;
    }
  }

  // Serves PesActivity; the InviteService is built on this activity's first injection if nothing
  // else has asked for it.
  public static final class PesInjector implements AndroidInjector {
    public PesInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        PesActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectPesActivity((PesActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private PesActivity injectPesActivity(PesActivity instance) {
      PesActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginManager()));
      PesActivity_MembersInjector.injectConnectivity(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.crashReporter()));
      PesActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      PesActivity_MembersInjector.injectInviteService(instance, daggerCaptureComponent.uploadServiceProvider.get());
      PesActivity_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      return instance;
    }
  }

  // Receives only Analytics, read from the parent.
  public static final class ImportEvidenceInjector implements AndroidInjector {
    public ImportEvidenceInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        ImportEvidenceActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectImportEvidenceActivity((ImportEvidenceActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private ImportEvidenceActivity injectImportEvidenceActivity(ImportEvidenceActivity instance) {
      ImportEvidenceActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      return instance;
    }
  }

  // Serves HomeActivity with eight values, including the UploadDelegator and a dispatcher of its
  // own.
  public static final class HomeInjector implements AndroidInjector {
    public HomeInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        HomeActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectHomeActivity((HomeActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private HomeActivity injectHomeActivity(HomeActivity instance) {
      HomeActivity_MembersInjector.injectLocationClient(instance, daggerCaptureComponent.configHolderProvider.get());
      HomeActivity_MembersInjector.injectSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      HomeActivity_MembersInjector.injectLoginManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginManager()));
      HomeActivity_MembersInjector.injectCaptureStore(instance, daggerCaptureComponent.appSettingsProvider.get());
      HomeActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      HomeActivity_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      HomeActivity_MembersInjector.injectUploadQueue(instance, daggerCaptureComponent.dispatchingInjector.get());
      // A new dispatcher is built for this activity, separate from the one the application
      // received.
      HomeActivity_MembersInjector.injectAndroidInjector(instance, daggerCaptureComponent.androidInjector());
      return instance;
    }
  }

  // Serves EvidenceDetailActivity with its own dispatcher, the UploadDelegator and Analytics.
  public static final class EvidenceDetailInjector implements AndroidInjector {
    public EvidenceDetailInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        EvidenceDetailActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectEvidenceDetailActivity((EvidenceDetailActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private EvidenceDetailActivity injectEvidenceDetailActivity(EvidenceDetailActivity instance) {
      EvidenceDetailActivity_MembersInjector.injectAndroidInjector(instance, daggerCaptureComponent.androidInjector());
      EvidenceDetailActivity_MembersInjector.injectUploadManager(instance, daggerCaptureComponent.dispatchingInjector.get());
      EvidenceDetailActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      return instance;
    }
  }

  // All three values come from the parent.
  public static final class CustomerSupportInjector implements AndroidInjector {
    public CustomerSupportInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        CustomerSupportActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectCustomerSupportActivity((CustomerSupportActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private CustomerSupportActivity injectCustomerSupportActivity(
        CustomerSupportActivity instance) {
      CustomerSupportActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      CustomerSupportActivity_MembersInjector.injectSessionManager(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.loginManager()));
      CustomerSupportActivity_MembersInjector.injectSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      return instance;
    }
  }

  // Serves CameraCaptureActivity; settings and Analytics come from the parent, and the other four
  // come from scoped providers.
  public static final class CameraCaptureInjector implements AndroidInjector {
    public CameraCaptureInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        CameraCaptureActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectCameraCaptureActivity((CameraCaptureActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private CameraCaptureActivity injectCameraCaptureActivity(CameraCaptureActivity instance) {
      CameraCaptureActivity_MembersInjector.injectCaptureStorage(instance, daggerCaptureComponent.appSettingsProvider.get());
      CameraCaptureActivity_MembersInjector.injectCaptureRecorder(instance, daggerCaptureComponent.configHolderProvider.get());
      CameraCaptureActivity_MembersInjector.injectSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      CameraCaptureActivity_MembersInjector.injectAnalytics(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      CameraCaptureActivity_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      CameraCaptureActivity_MembersInjector.injectUploader(instance, daggerCaptureComponent.preferenceProvider.get());
      return instance;
    }
  }

  // Serves BulkEditActivity; the CaptureConfigValidator is what it receives as its case-id
  // validator.
  public static final class BulkEditInjector implements AndroidInjector {
    public BulkEditInjector(DaggerCaptureComponent daggerCaptureComponentParam,
        BulkEditActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectBulkEditActivity((BulkEditActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private BulkEditActivity injectBulkEditActivity(BulkEditActivity instance) {
      BulkEditActivity_MembersInjector.injectAppSettings(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.getApplicationSettings()));
      BulkEditActivity_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      BulkEditActivity_MembersInjector.injectAnalyticsTracker(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      BulkEditActivity_MembersInjector.injectCaseIdValidator(instance, daggerCaptureComponent.evidenceRepositoryProvider.get());
      BulkEditActivity_MembersInjector.injectEvidenceRepository(instance, daggerCaptureComponent.preferenceProvider.get());
      return instance;
    }
  }

  // The injector for AudioCaptureActivity, created by AudioCaptureFactory; it reads four values,
  // one of them from the parent.
  public static final class AudioCaptureInjectorFactory implements AndroidInjector {
    public AudioCaptureInjectorFactory(DaggerCaptureComponent daggerCaptureComponentParam,
        AudioCaptureActivity instanceParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public void inject(Object arg0) {
      injectAudioCaptureActivity((AudioCaptureActivity) arg0);
    }

    public final DaggerCaptureComponent daggerCaptureComponent;

    private AudioCaptureActivity injectAudioCaptureActivity(AudioCaptureActivity instance) {
      AudioCaptureActivity_MembersInjector.injectAnalyticsTracker(instance, Preconditions.checkNotNullFromComponent(daggerCaptureComponent.parentComponent.preferenceStore()));
      AudioCaptureActivity_MembersInjector.injectConfigManager(instance, daggerCaptureComponent.captureConfigProvider.get());
      AudioCaptureActivity_MembersInjector.injectStorageDirectoryProvider(instance, daggerCaptureComponent.appSettingsProvider.get());
      AudioCaptureActivity_MembersInjector.injectScreenWakeLock(instance, daggerCaptureComponent.configHolderProvider.get());
      return instance;
    }
  }

  // Set captureApplication, logFileManager and appComponent on the returned Builder, then call
  // build().
  public static Builder builder() {
    return new Builder();
  }

  // Calling this twice hands the application the same scoped instances but a new DisplayConfig and
  // a new dispatcher.
  public void inject(CaptureApplication captureApplication) {
    injectCaptureApplication(captureApplication);
  }

  // The application's fields, by type: the scoped capture values come from this component, the
  // others from the parent.
  private CaptureApplication injectCaptureApplication(CaptureApplication instance) {
    // The first get() here builds the UploadQueueHelper from the context.
    instance.uploadStatusTracker = networkClientProvider.get();
    // The application gets its own dispatcher covering the 27 registered types.
    instance.injector = androidInjector();
    // dataStore and featureFlags both come from separate calls to the parent's featureFlags(), so
    // they match only if the parent returns the same object each time.
    instance.dataStore = Preconditions.checkNotNullFromComponent(parentComponent.featureFlags());
    instance.analytics = Preconditions.checkNotNullFromComponent(parentComponent.preferenceStore());
    instance.settings = Preconditions.checkNotNullFromComponent(parentComponent.getApplicationSettings());
    instance.configStore = Preconditions.checkNotNullFromComponent(parentComponent.configStore());
    // DisplayConfig is created here without caching, from the parent's apiClientFactory().
    instance.displayConfig = new DisplayConfig(Preconditions.checkNotNullFromComponent(parentComponent.apiClientFactory()));
    instance.notificationChannels = notificationHelperProvider.get();
    instance.loginManager = Preconditions.checkNotNullFromComponent(parentComponent.loginManager());
    instance.serviceFactory = Preconditions.checkNotNullFromComponent(parentComponent.deviceInfo());
    instance.sessionStore = configHolderProvider.get();
    // uploadEvents receives the UploadDelegator built from the encryption helper and the key
    // store.
    instance.uploadEvents = dispatchingInjector.get();
    instance.featureFlags = Preconditions.checkNotNullFromComponent(parentComponent.featureFlags());
    instance.mobileConfigManager = captureConfigProvider.get();
    // logManager receives the CaptureLogManager built with the LogFileManager passed to the
    // Builder.
    instance.logManager = uploadSchedulerProvider.get();
    instance.logUploadClient = serviceClientProvider.get();
    // networkClient receives the EvidenceManager, whose first get() also creates the
    // EvidenceRepository.
    instance.networkClient = appSettingsProvider.get();
    instance.loginService = Preconditions.checkNotNullFromComponent(parentComponent.loginRouter());
    return instance;
  }

  // Each setter rejects null straight away, and build() rejects any input that was never set.
  public static final class Builder {
    public CaptureApplication captureApplication;

    public LogFileManager executorModule;

    public AppComponent appComponent;

    private Builder() {
    }

    public Builder captureApplication(CaptureApplication captureApplication) {
      // checkNotNull throws NullPointerException at the setter, where the bad argument is passed,
      // rather than later in build().
      this.captureApplication = Preconditions.checkNotNull(captureApplication);
      return this;
    }

    public Builder logFileManager(LogFileManager logFileManager) {
      this.executorModule = Preconditions.checkNotNull(logFileManager);
      return this;
    }

    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * checkBuilderRequirement throws IllegalStateException naming the missing class; for example,
     * skipping logFileManager(...) fails with LogFileManager in the message before anything is
     * constructed.
     */
    public DaggerCaptureComponent build() {
      Preconditions.checkBuilderRequirement(captureApplication, CaptureApplication.class);
      Preconditions.checkBuilderRequirement(executorModule, LogFileManager.class);
      Preconditions.checkBuilderRequirement(appComponent, AppComponent.class);
      // Each build() creates a new component, so two components built from one Builder share
      // parent-owned objects but not their own scoped instances.
      return new DaggerCaptureComponent(new CaptureModule(), appComponent, captureApplication, executorModule);
    }
  }

  // Factory kept in the dispatcher map; create() checks the object and wraps it, together with
  // this component, in a new injector.
  public static final class AudioCaptureFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public AudioCaptureFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      // The cast throws ClassCastException for a wrong type before the null check runs; a null
      // passes the cast and then fails checkNotNull.
      AudioCaptureActivity activity = (AudioCaptureActivity) instance;
      Preconditions.checkNotNull(activity);
      return new AudioCaptureInjectorFactory(daggerCaptureComponent, activity);
    }
  }

  public static final class BulkEditFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public BulkEditFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      BulkEditActivity activity = (BulkEditActivity) instance;
      Preconditions.checkNotNull(activity);
      return new BulkEditInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles CameraCaptureActivity and returns a CameraCaptureInjector.
  public static final class AudioServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public AudioServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      CameraCaptureActivity activity = (CameraCaptureActivity) instance;
      Preconditions.checkNotNull(activity);
      return new CameraCaptureInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles CustomerSupportActivity and returns a CustomerSupportInjector.
  public static final class BackupServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public BackupServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      CustomerSupportActivity activity = (CustomerSupportActivity) instance;
      Preconditions.checkNotNull(activity);
      return new CustomerSupportInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles EvidenceDetailActivity and returns an EvidenceDetailInjector.
  public static final class ConfigServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public ConfigServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      EvidenceDetailActivity activity = (EvidenceDetailActivity) instance;
      Preconditions.checkNotNull(activity);
      return new EvidenceDetailInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles HomeActivity and returns a HomeInjector.
  public static final class DeviceServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public DeviceServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      HomeActivity activity = (HomeActivity) instance;
      Preconditions.checkNotNull(activity);
      return new HomeInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles ImportEvidenceActivity and returns an ImportEvidenceInjector.
  public static final class EventServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public EventServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      ImportEvidenceActivity activity = (ImportEvidenceActivity) instance;
      Preconditions.checkNotNull(activity);
      return new ImportEvidenceInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles PesActivity and returns a PesInjector.
  public static final class FileServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public FileServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      PesActivity activity = (PesActivity) instance;
      Preconditions.checkNotNull(activity);
      return new PesInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles SettingsActivity and returns a SettingsInjector.
  public static final class GpsServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public GpsServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      SettingsActivity activity = (SettingsActivity) instance;
      Preconditions.checkNotNull(activity);
      return new SettingsInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles VideoViewActivity and returns a VideoViewInjector.
  public static final class HttpServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public HttpServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      VideoViewActivity activity = (VideoViewActivity) instance;
      Preconditions.checkNotNull(activity);
      return new VideoViewInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles VideoCaptureActivity and returns a VideoCaptureInjector.
  public static final class IndexServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public IndexServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      VideoCaptureActivity activity = (VideoCaptureActivity) instance;
      Preconditions.checkNotNull(activity);
      return new VideoCaptureInjector(daggerCaptureComponent, activity);
    }
  }

  // Handles CaptureMenuFragment and returns a CaptureInjector.
  public static final class JobServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public JobServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      CaptureMenuFragment fragment = (CaptureMenuFragment) instance;
      Preconditions.checkNotNull(fragment);
      return new CaptureInjector(daggerCaptureComponent, fragment);
    }
  }

  // Handles EvidenceDetailFragment and returns a MediaViewInjector.
  public static final class KeyServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public KeyServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      EvidenceDetailFragment fragment = (EvidenceDetailFragment) instance;
      Preconditions.checkNotNull(fragment);
      return new MediaViewInjector(daggerCaptureComponent, fragment);
    }
  }

  // Handles EvidenceListFragment and returns a MediaInjector.
  public static final class LogServiceProvider implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public LogServiceProvider(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      EvidenceListFragment fragment = (EvidenceListFragment) instance;
      Preconditions.checkNotNull(fragment);
      return new MediaInjector(daggerCaptureComponent, fragment);
    }
  }

  // Handles DebugDbFragment and returns a CaptureMediaInjector.
  public static final class DebugDbFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public DebugDbFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      DebugDbFragment fragment = (DebugDbFragment) instance;
      Preconditions.checkNotNull(fragment);
      return new CaptureMediaInjector(daggerCaptureComponent, fragment);
    }
  }

  public static final class AudioRecorderFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public AudioRecorderFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      AudioRecorderService service = (AudioRecorderService) instance;
      Preconditions.checkNotNull(service);
      return new AudioRecorderInjector(daggerCaptureComponent, service);
    }
  }

  public static final class EvidenceImporterFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public EvidenceImporterFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      EvidenceImporterService service = (EvidenceImporterService) instance;
      Preconditions.checkNotNull(service);
      return new EvidenceImporterInjector(daggerCaptureComponent, service);
    }
  }

  public static final class JesterUploadFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public JesterUploadFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      JesterUploadManagerService service = (JesterUploadManagerService) instance;
      Preconditions.checkNotNull(service);
      return new JesterUploadInjector(daggerCaptureComponent, service);
    }
  }

  public static final class CategoryListFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public CategoryListFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      CategoryListActivity activity = (CategoryListActivity) instance;
      Preconditions.checkNotNull(activity);
      return new CategoryListInjector(daggerCaptureComponent, activity);
    }
  }

  public static final class CountryChooserFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public CountryChooserFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      CountryChooser chooser = (CountryChooser) instance;
      Preconditions.checkNotNull(chooser);
      return new CountryChooserInjector(daggerCaptureComponent, chooser);
    }
  }

  public static final class OSSLicenseListFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public OSSLicenseListFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      OSSLicenseListActivity activity = (OSSLicenseListActivity) instance;
      Preconditions.checkNotNull(activity);
      return new OSSLicenseListInjector(daggerCaptureComponent, activity);
    }
  }

  public static final class OSSLicenseFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public OSSLicenseFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      OSSLicenseActivity activity = (OSSLicenseActivity) instance;
      Preconditions.checkNotNull(activity);
      return new OSSLicenseInjector(daggerCaptureComponent, activity);
    }
  }

  public static final class EnterAgencyFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public EnterAgencyFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      EnterAgencyActivity activity = (EnterAgencyActivity) instance;
      Preconditions.checkNotNull(activity);
      return new EnterAgencyInjector(daggerCaptureComponent, activity);
    }
  }

  public static final class LoginActivityFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public LoginActivityFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      LoginActivity activity = (LoginActivity) instance;
      Preconditions.checkNotNull(activity);
      return new LoginActivityInjector(daggerCaptureComponent, activity);
    }
  }

  public static final class NativeLoginFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public NativeLoginFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      NativeLoginActivity activity = (NativeLoginActivity) instance;
      Preconditions.checkNotNull(activity);
      return new NativeLoginInjector(daggerCaptureComponent, activity);
    }
  }

  public static final class LoginFederatedFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public LoginFederatedFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      LoginFederatedFragment fragment = (LoginFederatedFragment) instance;
      Preconditions.checkNotNull(fragment);
      return new LoginFederatedInjector(daggerCaptureComponent, fragment);
    }
  }

  public static final class LoginTargetFactory implements AndroidInjector.Factory {
    public final DaggerCaptureComponent daggerCaptureComponent;

    public LoginTargetFactory(DaggerCaptureComponent daggerCaptureComponentParam) {
      this.daggerCaptureComponent = daggerCaptureComponentParam;
    }

    @Override
    public AndroidInjector create(Object instance) {
      LoginTarget target = (LoginTarget) instance;
      Preconditions.checkNotNull(target);
      return new LoginTargetInjector(daggerCaptureComponent, target);
    }
  }

  // This and the forwarding providers below each call one parent method on every get(), with no
  // caching, and throw NullPointerException if the parent returns null.
  public static final class ContextFactory implements Provider<Context> {
    public final AppComponent appComponent;

    public ContextFactory(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public Context get() {
      return Preconditions.<Context>checkNotNullFromComponent(appComponent.getContext());
    }
  }

  public static final class AuthSessionFactory implements Provider<LoginLauncher> {
    public final AppComponent appComponent;

    public AuthSessionFactory(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public LoginLauncher get() {
      return Preconditions.<LoginLauncher>checkNotNullFromComponent(appComponent.loginManager());
    }
  }

  public static final class ApplicationSettingsFactory implements Provider<ApplicationSettings> {
    public final AppComponent appComponent;

    public ApplicationSettingsFactory(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public ApplicationSettings get() {
      return Preconditions.<ApplicationSettings>checkNotNullFromComponent(appComponent.getApplicationSettings());
    }
  }

  public static final class ConfigProviderFactory implements Provider<MobileConfigFetcher> {
    public final AppComponent appComponent;

    public ConfigProviderFactory(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public MobileConfigFetcher get() {
      return Preconditions.<MobileConfigFetcher>checkNotNullFromComponent(appComponent.configStore());
    }
  }

  // Supplies Gson by calling the parent's analyticsTracker().
  public static final class AccountManagerFactory implements Provider<Gson> {
    public final AppComponent appComponent;

    public AccountManagerFactory(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public Gson get() {
      return Preconditions.<Gson>checkNotNullFromComponent(appComponent.analyticsTracker());
    }
  }

  // Supplies the LocationProvider by calling the parent's deviceInfo().
  public static final class LocationProviderFactory implements Provider<LocationProvider> {
    public final AppComponent appComponent;

    public LocationProviderFactory(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public LocationProvider get() {
      return Preconditions.<LocationProvider>checkNotNullFromComponent(appComponent.deviceInfo());
    }
  }

  public static final class NotificationManagerProvider implements Provider<NotificationManager> {
    public final AppComponent appComponent;

    public NotificationManagerProvider(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public NotificationManager get() {
      return Preconditions.<NotificationManager>checkNotNullFromComponent(appComponent.getNotificationManager());
    }
  }

  // Supplies Analytics by calling the parent's preferenceStore().
  public static final class PermissionProvider implements Provider<Analytics> {
    public final AppComponent appComponent;

    public PermissionProvider(AppComponent appComponentParam) {
      this.appComponent = appComponentParam;
    }

    @Override
    public Analytics get() {
      return Preconditions.<Analytics>checkNotNullFromComponent(appComponent.preferenceStore());
    }
  }
}
