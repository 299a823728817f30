package com.ixlevik

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.os.Handler
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.bootstrap.BaseApplication
import app.upload.UploadDelegator
import upload.UploadQueueProvider
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies
import com.tellevel.mobile.auth.login.LoginLauncher
import com.tellevel.mobile.logging.slf4j.CrashlyticsAppender
import com.ixlevik.sdk.ApplicationSettings
import com.ixlevik.sdk.config.MobileConfigManager
import com.ixlevik.sdk.model.config.CaptureConfig
import com.ixlevik.sdk.model.config.MobileConfig
import com.ixlevik.sdk.network.services.ServiceFactory
import com.ixlevik.uploader.JesterUploadManagerService
import app.logging.JsonLayout
import app.logging.LogFileManager
import logging.MessagePatternLayout
import logging.ThrowableLayoutAppender
import app.camera.ActionRunnable
import app.camera.BackgroundTask
import app.camera.RunnableTask
import app.util.AppUtils
import app.capture.ThumbnailUtils
import session.SessionStore
import display.DisplayConfig
import app.log.redaction.UrlSanitizer
import tracking.Analytics
import tracking.AnalyticsProperty
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import java.io.File
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject

open class CaptureApplication : BaseApplication(), MobileConfigManager.ConfigListener {

    @Inject lateinit var uploadStatusTracker: UploadQueueProvider
    var lastSyncTime = 0L


    @Inject
    lateinit var injector: DispatchingAndroidInjector<Any>

    lateinit var logConfig: LogFileManager
    @Inject lateinit var dataStore: StorageService
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var settings: ApplicationSettings
    @Inject lateinit var configStore: ConfigStore
    @Inject lateinit var displayConfig: DisplayConfig
    @Inject lateinit var notificationChannels: NotificationChannelCreator
    @Inject lateinit var loginManager: LoginLauncher

    @Inject lateinit var serviceFactory: ServiceFactory
    @Inject lateinit var sessionStore: SessionStore
    @Inject lateinit var uploadEvents: UploadDelegator
    @Inject lateinit var featureFlags: FeatureFlags
    @Inject lateinit var mobileConfigManager: MobileConfigManager<CaptureConfig>
    lateinit var handler: Handler
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * ON_START and ON_STOP come from ProcessLifecycleOwner. They track the whole app moving to
     * foreground or background, not any single activity.
     */
    val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppBackground() {
            uploadEvents.logger.x("onAppBackground()")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onAppForeground() {
            uploadEvents.logger.x("onAppForeground()")
            // This runs on every process ON_START, so each return to the foreground re-sends
            // AUTHENTICATED or AUTHENTICATION_EXPIRED to the upload service.
            updateUploadService()
        }
    }

    override fun createLogger(): ki.b_2 {
        val diagnosticInjector = this.logConfig
        val loggerContext = ki.c_2.b() as j1.c_2
        loggerContext.stop()
        val fallBackLevel = diagnosticInjector.rootLevel.o
        val crashLevel = diagnosticInjector.fileLevel
        // The file appender chain is built only when fileLevel differs from j1.a_2.q. Otherwise
        // fileAppender is cleared to null and nothing file-based is attached to root.
        if (crashLevel != j1.a_2.q) {
            val fileEncodedAppender = y1.c_2<s1.c_2>()
            fileEncodedAppender.context = loggerContext
            val fileEncoder = JsonLayout("yyyy-MM-dd HH:mm:ss.SSS", diagnosticInjector.layoutSetting)
            fileEncodedAppender.p = fileEncoder

            fileEncoder.context = loggerContext
            fileEncoder.o = true
            fileEncodedAppender.o = true
            // The %d{yyyy-MM-dd} token gives a different file name for each calendar day, e.g.
            // log.<year>-<month>-<day>.txt.
            val path = File(diagnosticInjector.logDirectory, "log.%d{yyyy-MM-dd}.txt").absolutePath
            val fileAsyncAppender = m2.b_2<s1.c_2>()
            fileAsyncAppender.context = loggerContext
            fileAsyncAppender.o = fileEncodedAppender
            val fileAppender = m2.h_2<s1.c_2>()
            fileAppender.q = path
            fileAppender.context = loggerContext
            fileAppender.y = 7
            fileAppender.r = fileAsyncAppender
            fileAppender.start()
            // The threshold filter is added only when this appender's level value o is greater
            // than the root level's. The Crashlytics and memory appenders below follow the same
            // rule.
            if (diagnosticInjector.fileLevel.o > fallBackLevel) {
                diagnosticInjector.addThresholdFilter(fileAsyncAppender, diagnosticInjector.fileLevel, loggerContext)
            }

            fileAsyncAppender.x = fileAppender
            fileAsyncAppender.w = fileAppender
            fileAsyncAppender.start()
            diagnosticInjector.fileAppender = fileAsyncAppender
        } else {
            diagnosticInjector.fileAppender = null
        }

        // Like the file chain, this is built only when the level differs from j1.a_2.q. A null
        // result is simply not attached to root.
        val crashlyticsAppender: CrashlyticsAppender? = if (diagnosticInjector.crashlyticsLevel != j1.a_2.q) {
            val logLayout = MessagePatternLayout()
            logLayout.context = loggerContext
            // Unlike the memory layout below, this pattern prefixes each message with the level
            // padded to five characters.
            logLayout.q = "%-5level %s_msg%s_exception"
            logLayout.start()
            val appenderCrashlytics = CrashlyticsAppender()
            appenderCrashlytics.context = loggerContext
            appenderCrashlytics.setEncoder(logLayout)
            if (diagnosticInjector.crashlyticsLevel.o > fallBackLevel) {
                diagnosticInjector.addThresholdFilter(appenderCrashlytics, diagnosticInjector.crashlyticsLevel, loggerContext)
            }
            appenderCrashlytics.start()
            appenderCrashlytics
        } else {
            null
        }
        val failsafeAppender: ThrowableLayoutAppender? = if (diagnosticInjector.memoryLevel != j1.a_2.q) {
            val layoutMemory = MessagePatternLayout()
            layoutMemory.context = loggerContext
            layoutMemory.q = "%s_msg%s_exception"
            layoutMemory.start()
            val appenderMemory = ThrowableLayoutAppender()
            appenderMemory.context = loggerContext
            appenderMemory.layout = layoutMemory
            if (diagnosticInjector.memoryLevel.o > fallBackLevel) {
                diagnosticInjector.addThresholdFilter(appenderMemory, diagnosticInjector.memoryLevel, loggerContext)
            }
            appenderMemory.start()
            appenderMemory
        } else {
            null
        }
        // Appenders are attached in the order file, memory, Crashlytics. Any appender that was
        // disabled above is skipped.
        val root = ki.c_2.c("ROOT") as j1.b_2
        val rollingAppender = diagnosticInjector.fileAppender
        if (rollingAppender != null) {
            root.j(rollingAppender)
        }
        if (failsafeAppender != null) {
            root.j(failsafeAppender)
        }
        if (crashlyticsAppender != null) {
            root.j(crashlyticsAppender)
        }
        root.I(diagnosticInjector.rootLevel)
        // Print the logging status, or a warning when the context has no status manager
        val statusManager = loggerContext.statusManager
        if (statusManager == null) {
            s2.q_2.a.println("WARN: Context named \"" + loggerContext.name + "\" has no status manager")
        } else {
            s2.q_2.b(statusManager, 0L)
        }
        val logger = ki.c_2.c("CaptureApplication")
        // defaultLogger is assigned only after root has its appenders.
        diagnosticInjector.defaultLogger = ki.c_2.c("DefaultLogFramework")

        return logger
    }

    override fun androidInjector(): AndroidInjector<Any> = injector

    override fun mobileConfigManager(): MobileConfigManager<*> {
        return mobileConfigManager
    }

    /**
     *  UpdateUploadService
     *      - If logged in with a cookie session, subscriber and agency
     *          - tell upload service we are authenticated
     *      - Otherwise
     *          - tell upload service that authentication expired
     */
    fun updateUploadService() {
        val hasCookieSession = loginManager.hasSession(LoginLauncher.SessionType.CookieSession)
        val hasUser = loginManager.currentSubscriber() != null && loginManager.currentAgency() != null
        // This needs a cookie session plus both a subscriber and an agency. If any one is missing,
        // AUTHENTICATION_EXPIRED is sent instead.
        if (hasCookieSession && hasUser) {
            uploadEvents.logger.x("onLoggedIn()")
            JesterUploadManagerService.start(
                    uploadEvents.serviceStarter,
                    JesterUploadManagerService.createIntent(
                            uploadEvents.intentFactory,
                            JesterUploadManagerService.Command.AUTHENTICATED,
                            null))
        } else {
            uploadEvents.logger.x("onLoggedOut()")
            JesterUploadManagerService.start(
                    uploadEvents.serviceStarter,
                    JesterUploadManagerService.createIntent(
                            uploadEvents.intentFactory,
                            JesterUploadManagerService.Command.AUTHENTICATION_EXPIRED,
                            null))
        }
    }


    /**
     * Update Analytics User Properties
     *      - Give user guid, agency id and agency name separately
     */
    fun updateAnalyticsUser() {
        val agency = loginManager.currentAgency()
        val agencyId = agency?.getId()
        val userId = loginManager.currentSubscriber()?.guid
        val agencySet: Boolean = agencyId != null
        val props = ArrayList<AnalyticsProperty>()
        props.add(AnalyticsProperty("Agency Set", agencySet))
        // Null and empty guids are both treated as absent. In that case the UUID property is unset
        // rather than left over from a previous user.
        if (!userId.isNullOrEmpty()) {
            props.add(AnalyticsProperty("UUID", UrlSanitizer.sanitize(userId!!)))
        } else {
            analytics.unsetUserProperty("UUID")
        }
        agencyId?.let {
            val agencyIdSanitized = UrlSanitizer.sanitize(it)
            props.add(AnalyticsProperty("Agency ID", agencyIdSanitized))
            // The real agency name is sent only when the preference allows sharing it. Otherwise
            // the sanitized id is used as the name. agency is non-null here because agencyId was
            // read from it.
            val agencyName = if (loginManager.preferences.shareAgencyName()) agency!!.getName() else agencyIdSanitized
            props.add(AnalyticsProperty("Agency Name", agencyName))
        }
        // The same list goes out as user properties and as super properties. "Agency Set" is
        // always included, whether true or false.
        analytics.setUserProperties(props)
        analytics.registerSuperProperties(props)
    }

    /**
     *  startUploadTask
     *      - Runs ActionRunnable on the background executor
     */
    fun startUploadTask() {
        backgroundExecutor.execute(ActionRunnable(this))
    }

    /**
     * Called when configuration changes, enabling or disabling uiTracking
     */

    override fun onMobileConfigChanged(mobileConfig: MobileConfig) {
        // Any config that is not a CaptureConfig throws ClassCastException here.
        val config = mobileConfig as CaptureConfig

        loginManager.preferences.setUiTrackingEnabled(config.uiTrackingEnabled())

        updateAnalyticsUser()
        val trackerClient = ib.f_2.a()
        if (config.uiTrackingEnabled()) {
            trackerClient.b(true)
        } else {
            trackerClient.b(false)
            trackerClient.a.f.q.b(false)
        }
        // check for auto upload when config changes
        if (config.autoUploadEnabled()) {
            // This task is queued on the single-thread executor, so it waits behind any task
            // already running or queued there.
            backgroundExecutor.execute(BackgroundTask(this))
        }
    }

    /**
     *  onCreate - Entry point for application to start.
     *      - Sets up logging, builds the dependency graph and starts analytics, notification channels
     *        and background tasks
     */
    override fun onCreate() {
        handler = Handler()
        // This is set before super.onCreate() and before the dependency graph is built, so it is
        // in place before anything created during startup reads it.
        AxonSessionCookies.sessionCookieName = "AXONSESSION"
        val info = AppUtils.getPackageInfo(this)
        // createLogger() reads this lateinit field, and reading it before assignment throws
        // UninitializedPropertyAccessException. It is therefore assigned before super.onCreate()
        // and anything else that may build the logger.
        logConfig = LogFileManager(this, false)

        super.onCreate()

        logger.t(
                "**** Application startup, app name: {} version: {}({}) ***",
                info.packageName,
                info.versionName,
                info.versionCode)
        logger.t(
                "Smart Device: Android Version: {} Model: {} {} {}",
                Build.VERSION.RELEASE,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.PRODUCT)

        /*
         * Uses the top level application component to create the CaptureComponent
         * and inject this application.
         */
        DaggerCaptureComponent.builder()
                .captureApplication(this)
                .logFileManager(logConfig)
                .appComponent(appComponent)
                .build()
                .inject(this)

        // The @Inject fields are usable only from here on. inject(this) above fills them, and any
        // earlier read of these lateinit fields throws.
        val agencyId = loginManager.currentAgency()?.getId()
        logger.b("Agency: {} ", UrlSanitizer.sanitize(agencyId))
        val userId = loginManager.currentSubscriber()?.guid

        // Crash report keys
        val appInstallId = settings.getAppInstallId()
        val trackerClient = ib.f_2.a()
        trackerClient.c("app_install_id", appInstallId)
        // No key is written for a missing agency or user, and values are sanitized before they
        // reach crash reports.
        agencyId?.let { trackerClient.c("agency_id", UrlSanitizer.sanitize(agencyId)) }
        userId?.let { trackerClient.c("user_id", UrlSanitizer.sanitize(userId)) }

        // Initialize Analytics Client
        analytics.identify(appInstallId)

        // Track Initial Launch
        val startTypeProp = AnalyticsProperty("Launch Type", "Initial")
        val localeProp = AnalyticsProperty("Locale", Locale.getDefault().toString())
        analytics.track("App Launch", Arrays.asList<AnalyticsProperty>(startTypeProp, localeProp))

        updateAnalyticsUser()

        analytics.incrementUserProperty("App Launches", 1.0)
        analytics.unsetUserProperty("Deployment Region")
        analytics.unregisterSuperProperty("Deployment Region")

        // Notification channels exist only from API 26 on, so older devices skip creating them.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationChannels.createChannel(
                    "EVIDENCE_CAPTURING",
                    R.string.notification_channel_capturing_name,
                    R.string.notification_channel_capturing_description,
                    2)
            notificationChannels.createChannel(
                    "EVIDENCE_UPLOADING",
                    R.string.notification_channel_uploading_name,
                    R.string.notification_channel_uploading_description,
                    2)
        }

        // The listener is added before the one-off call below, so later config changes also reach
        // onMobileConfigChanged. The call then applies the config that is already current at
        // startup.
        mobileConfigManager.listeners.add(this)

        // Apply the current config once at startup
        onMobileConfigChanged(mobileConfigManager.currentConfig())

        // Set up Image size constraints for Thumbnails
        ThumbnailUtils.listImageSize = resources.getDimensionPixelSize(R.dimen.ev_list_image_size)
        // Thumbnail sizes come from resources, and the screen width is read once here at startup.
        ThumbnailUtils.detailImageMaxHeight = resources.getDimensionPixelSize(R.dimen.ev_detail_image_max_height)
        ThumbnailUtils.screenWidth = resources.displayMetrics.widthPixels

        // backgroundExecutor has a single thread, so tasks run one at a time in submission order.
        // Any BackgroundTask queued by onMobileConfigChanged above runs first, then log upload,
        // audio import, RunnableTask, and last the ActionRunnable from startUploadTask().
        backgroundExecutor.execute(LogUploadTask(this))
        backgroundExecutor.execute(AudioImportTask(this))
        backgroundExecutor.execute(RunnableTask(this))

        startUploadTask()

        // Register all lifecycle events with lifecycle owner
        ProcessLifecycleOwner.get()
                .lifecycle
                .addObserver(mobileConfigManager)

        ProcessLifecycleOwner.get()
                .lifecycle
                .addObserver(lifecycleObserver)

        val statusChangedReceiver =
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        logger.A("onReceive of statusChangedReciever, intent: {}", intent)

                        // A null action, missing extras or missing network info throw here through
                        // the !! operators.
                        when (intent.action!!) {
                            ConnectivityManager.CONNECTIVITY_ACTION -> {
                                val activeNetworkInfo =
                                        intent.extras!!.getParcelable<NetworkInfo>(
                                                ConnectivityManager.EXTRA_NETWORK_INFO)
                                if (activeNetworkInfo!!.isConnected) {
                                    val hasCookieSession =
                                            loginManager.hasSession(LoginLauncher.SessionType.CookieSession)
                                    val hasUser =
                                            loginManager.currentSubscriber() != null && loginManager.currentAgency() != null
                                    // RESUME is sent only when the network is connected and there
                                    // is a cookie session, a subscriber, an agency and a non-null
                                    // endpoint.
                                    if (hasCookieSession && hasUser && displayConfig.resolve(resources).endpoint != null) {
                                        startUploadTask()
                                        uploadEvents.logger.x("resume()")
                                        JesterUploadManagerService.start(
                                                uploadEvents.serviceStarter,
                                                JesterUploadManagerService.createIntent(
                                                        uploadEvents.intentFactory,
                                                        JesterUploadManagerService.Command.RESUME,
                                                        null))
                                    }
                                }
                            }
                            // A system clock change restarts the upload task without any login
                            // check.
                            Intent.ACTION_TIME_CHANGED -> {
                                startUploadTask()
                            }
                        }
                    }
                }


        // handler was created on the main thread in onCreate, so CaptureService runs there about
        // 5000 ms (5 s) after startup.
        handler.postDelayed(CaptureService(this), 5000)
    }
}
