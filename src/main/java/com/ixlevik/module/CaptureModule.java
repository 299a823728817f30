/*
 * Declares how the capture, upload, notification and config objects are built for the dependency
 * graph, with each provider method constructing a fresh object from its injected arguments. None
 * of the methods carries a scope annotation, so every injection request gets a new instance.
 * Several bindings feed others. EvidenceRepository feeds EvidenceManager, which in turn feeds
 * LocationTracker and UploadMetrics. EncryptionHelper and KeyStore feed UploadDelegator,
 * NetworkConnectivity feeds the ResponseFactory, the CaptureConfig manager feeds
 * CaptureConfigValidator, and the home Intent plus NotificationChannelCreator feed UploadNotifier.
 */
package com.ixlevik.module;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.ixlevik.CaptureLogManager;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.LocationTracker;
import com.ixlevik.EvidenceManager;
import com.ixlevik.NotificationChannelCreator;
import com.ixlevik.network.service.InviteService;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigFetcher;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.model.config.MobileConfig;
import com.ixlevik.sdk.network.services.LogUploadClient;

import com.google.gson.Gson;

import dagger.Module;
import dagger.Provides;

import analytics.Analytics;
import app.audio.RawAudioRecorder;
import app.capture.CaptureConfigValidator;
import app.capture.EvidenceRepository;
import connectivity.ConnectivityMonitorImpl;
import connectivity.NetworkConnectivity;
import location.LocationProvider;
import app.logging.LogFileManager;
import evidence.db.UploadQueueHelper;
import recorder.AudioRecorder;
import app.launch.EncryptionHelper;
import app.launch.IntentFactory;
import app.launch.KeyStore;
import app.launch.ServiceStarter;
import upload.PreferenceStore;
import app.upload.CookieHeaderProvider;
import app.upload.ResponseFactory;
import app.upload.UploadDelegator;
import app.upload.UploadLimitPolicy;
import app.upload.UploadMetrics;
import app.upload.UploadNotifier;
import app.videocapture.PrefsVideoCaptureSettings;
import app.videocapture.VideoCaptureSettings;

import retrofit2.Call;

@Module
public class CaptureModule {

    /**
     * Binds the AudioRecorder interface to the RawAudioRecorder implementation, which needs no
     * dependencies.
     */
    @Provides
    public AudioRecorder provideCaptureRecorder() {
        return new RawAudioRecorder();
    }

    @Provides
    public CaptureLogManager provideLocalStorage(Context c, LogFileManager store) {
        return new CaptureLogManager(c, store);
    }

    /**
     * The EvidenceManager argument is itself built by provideUploadController, and since it is
     * unscoped, each LocationTracker gets its own EvidenceManager rather than one shared with
     * UploadMetrics.
     */
    @Provides
    public LocationTracker provideUploadManager(Context c, ApplicationSettings settings, EvidenceManager controller) {
        return new LocationTracker(c, settings, controller);
    }

    @Provides
    public EvidenceManager provideUploadController(Context c, LoginLauncher loginLauncher, ApplicationSettings settings, EvidenceRepository repository) {
        return new EvidenceManager(c, loginLauncher, settings, repository);
    }

    @Provides
    public EvidenceRepository provideDeviceInfo(Context c) {
        return new EvidenceRepository(c);
    }

    /**
     * The Intent is explicit, naming HomeActivity in the injected Context's package, and as the
     * module's only Intent binding it is what UploadNotifier receives.
     */
    @Provides
    public Intent provideHomeIntent(Context c) {
        return new Intent(c, HomeActivity.class);
    }

    /**
     * Returns an IntentFactory typed as KeyStore, and UploadDelegator consumes this binding as its
     * second argument.
     */
    @Provides
    public KeyStore provideLocalStore(Context c) {
        return new IntentFactory(c);
    }

    @Provides
    public CookieHeaderProvider provideCredentials(LoginLauncher loginLauncher) {
        return new CookieHeaderProvider(loginLauncher);
    }

    @Provides
    public LogUploadClient provideNetworkServices(LocationProvider client) {
        return new LogUploadClient(client);
    }

    @Provides
    public MobileConfigManager<CaptureConfig> provideConfigManager(Context c,
                                                                   MobileConfigFetcher fetcher,
                                                                   Gson manager) {
        // Fetches the capture config through the fetcher; a fresh CaptureConfig serves as the default
        return new MobileConfigManager<CaptureConfig>(c, CaptureConfig.class, manager) {
            // Used as the fallback value, with a new CaptureConfig created on every call rather
            // than reused.
            @Override
            public CaptureConfig createDefaultConfig() {
                return new CaptureConfig();
            }

            // Asks the captured fetcher for the request on every call, so the manager's network
            // source is fixed when provideConfigManager runs.
            @Override
            public Call<CaptureConfig> createConfigCall() {
                return fetcher.fetchCaptureConfig();
            }
        };
    }

    @Provides
    public NotificationChannelCreator provideNotificationHelper(Context c, NotificationManager notificationManager) {
        return new NotificationChannelCreator(c, notificationManager);
    }

    @Provides
    public InviteService provideApiService(LocationProvider client) {
        return new InviteService(client);
    }

    /**
     * Returns a ServiceStarter typed as EncryptionHelper, which UploadDelegator receives as its
     * first argument.
     */
    @Provides
    public EncryptionHelper provideKeyStore(Context c) {
        return new ServiceStarter(c);
    }

    @Provides
    public UploadDelegator provideSessionStore(EncryptionHelper keyStore, KeyStore localStore) {
        return new UploadDelegator(keyStore, localStore);
    }

    @Provides
    public NetworkConnectivity provideSensorSource(Context c) {
        return new ConnectivityMonitorImpl(c);
    }

    /**
     * The ResponseFactory keeps this NetworkConnectivity and hands it to every UploadManager it
     * creates.
     */
    @Provides
    public ResponseFactory provideSessionFactory(NetworkConnectivity connectivity) {
        return new SessionFactoryImpl(connectivity);
    }

    @Provides
    public UploadNotifier provideCaptureController(Context c,
                                                   NotificationManager manager,
                                                   NotificationChannelCreator helper,
                                                   Intent i) {
        return new UploadNotifier(c, manager, helper, i);
    }

    /**
     * Returns an UploadLimitPolicy typed as PreferenceStore, built from ApplicationSettings.
     */
    @Provides
    public PreferenceStore provideSettingsReader(ApplicationSettings settings) {
        return new UploadLimitPolicy(settings);
    }

    /**
     * Only the Context's ContentResolver is passed on, not the Context itself.
     */
    @Provides
    public UploadQueueHelper provideContentStore(Context c) {
        return new UploadQueueHelper(c.getContentResolver());
    }

    @Provides
    public UploadMetrics provideSyncManager(Analytics analytics, UploadQueueHelper resolver, EvidenceManager controller) {
        return new UploadMetrics(analytics, resolver, controller);
    }

    @Provides
    public VideoCaptureSettings provideTelemetry(Context c) {
        return new PrefsVideoCaptureSettings(c);
    }

    /**
     * Only the Context's Resources reach the validator, together with the CaptureConfig manager
     * from provideConfigManager.
     */
    @Provides
    public CaptureConfigValidator provideCaptureSettings(Context c, MobileConfigManager<CaptureConfig> manager) {
        return new CaptureConfigValidator(c.getResources(), manager);
    }

}
