/*
 * Sets up logging, dependency injection, analytics and crash-report keys at process start, then
 * keeps the upload service in step with login state and remote config. onCreate builds a
 * LogFileManager, lets the base class run, injects its fields through the Dagger component and
 * only afterwards uses the injected login, analytics and upload collaborators. createLogger
 * rebuilds the logback root logger from that manager's per-output levels and stores the file
 * appender and a logger back on it. Config updates, foreground events and connectivity or
 * time-change broadcasts all lead to updateUploadService or startUploadTask. Background work goes
 * to one single-thread executor, so those tasks run one after another in submission order.
 */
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
import evidence.db.UploadQueueHelper
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies
import com.tellevel.mobile.auth.login.LoginLauncher
import com.tellevel.mobile.logging.slf4j.CrashlyticsAppender
import com.ixlevik.sdk.ApplicationSettings
import com.ixlevik.sdk.config.MobileConfigManager
import com.ixlevik.sdk.model.config.CaptureConfig
import com.ixlevik.sdk.model.config.MobileConfig
import com.ixlevik.sdk.config.MobileConfigFetcher
import com.ixlevik.sdk.network.services.LogUploadClient
import com.tellevel.mobile.auth.login.LoginService
import com.ixlevik.uploader.JesterUploadManagerService
import app.logging.JsonLayout
import app.logging.LogFileManager
import app.logging.ExtendedPatternLayout
import logging.ThrowableLayoutAppender
import app.camera.ActionRunnable
import app.camera.BackgroundTask
import app.camera.RunnableTask
import app.util.AppUtils
import app.capture.ThumbnailUtils
import display.DisplayConfig
import defaults.StorageService
import location.LocationProvider
import app.log.redaction.UrlSanitizer
import analytics.Analytics
import analytics.AnalyticsProperty
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.encoder.LayoutWrappingEncoder
import ch.qos.logback.core.rolling.RollingFileAppender
import ch.qos.logback.core.rolling.TimeBasedRollingPolicy
import ch.qos.logback.core.util.StatusPrinter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import java.io.File
import java.util.Arrays
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.inject.Inject

/**
 * Adds itself to the config manager's listeners in onCreate, so onConfigUpdated runs once directly
 * at startup and again for each config the manager delivers to its listeners.
 */
open class CaptureApplication : BaseApplication(), MobileConfigManager.ConfigListener<CaptureConfig> {

    @Inject lateinit var uploadStatusTracker: UploadQueueHelper
    @JvmField
    var lastSyncTime = 0L


    @Inject
    lateinit var injector: DispatchingAndroidInjector<Any>

    /**
     * Not injected: onCreate creates it before super.onCreate and hands the same instance to the
     * Dagger builder, so the graph and createLogger share one manager.
     */
    lateinit var logConfig: LogFileManager
    @Inject lateinit var dataStore: StorageService
    @Inject lateinit var analytics: Analytics
    @Inject lateinit var settings: ApplicationSettings
    @Inject lateinit var configStore: MobileConfigFetcher
    @Inject lateinit var displayConfig: DisplayConfig
    @Inject lateinit var notificationChannels: NotificationChannelCreator
    @Inject lateinit var loginManager: LoginLauncher

    @Inject lateinit var serviceFactory: LocationProvider
    @Inject lateinit var sessionStore: LocationTracker
    @Inject lateinit var uploadEvents: UploadDelegator
    @Inject lateinit var featureFlags: StorageService
    @Inject lateinit var mobileConfigManager: MobileConfigManager<CaptureConfig>
    @Inject lateinit var logManager: CaptureLogManager
    @Inject lateinit var logUploadClient: LogUploadClient
    @Inject lateinit var networkClient: EvidenceManager
    @Inject lateinit var loginService: LoginService
    lateinit var handler: Handler
    lateinit var statusChangedReceiver: BroadcastReceiver
    /**
     * One worker thread, so LogUploadTask, AudioImportTask, RunnableTask, ActionRunnable and
     * BackgroundTask never overlap and start in the order they were queued.
     */
    val backgroundExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    companion object {
        const val STARTUP_FLAGS = 0
        const val UNUSED_ZERO = 0
    }

    /**
     * Registered with ProcessLifecycleOwner only after injection, because both handlers read the
     * lateinit uploadEvents.
     */
    val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        fun onAppBackground() {
            uploadEvents.logger.debug("onAppBackground()")
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onAppForeground() {
            uploadEvents.logger.debug("onAppForeground()")
            // Runs on every return to the foreground, so the upload service receives AUTHENTICATED
            // or AUTHENTICATION_EXPIRED again even when login state has not changed.
            updateUploadService()
        }
    }

    override fun createLogger(): Logger {
        // logConfig is lateinit, so it must be assigned before this method runs; reading it
        // earlier throws UninitializedPropertyAccessException.
        val diagnosticInjector = this.logConfig
        val loggerContext = LoggerFactory.getILoggerFactory() as LoggerContext
        // Stopping a logback context resets it, which drops appenders attached earlier so the ones
        // built below are not added twice.
        loggerContext.stop()
        // Integer form of the root level, compared against each output's level to decide whether
        // that output needs its own filter.
        val fallBackLevel = diagnosticInjector.lowestLevel.levelInt
        val crashLevel = diagnosticInjector.debugLevel
        // The file appender chain is built only when debugLevel differs from Level.OFF. Otherwise
        // activeFileAppender is cleared to null and nothing file-based is attached to root.
        if (crashLevel != Level.OFF) {
            val fileEncodedAppender = LayoutWrappingEncoder<ILoggingEvent>()
            fileEncodedAppender.context = loggerContext
            // The layout gets a millisecond timestamp pattern and the manager's messageSanitizer,
            // and is started before the encoder that wraps it.
            val fileEncoder = JsonLayout("yyyy-MM-dd HH:mm:ss.SSS", diagnosticInjector.messageSanitizer)
            fileEncodedAppender.layout = fileEncoder

            fileEncoder.context = loggerContext
            fileEncoder.start()
            fileEncodedAppender.start()
            // The %d token makes TimeBasedRollingPolicy start a new file per day, named log.
            // followed by the day and .txt inside logDir.
            val path = File(diagnosticInjector.logDir, "log.%d{yyyy-MM-dd}.txt").absolutePath
            val fileAsyncAppender = RollingFileAppender<ILoggingEvent>()
            fileAsyncAppender.context = loggerContext
            fileAsyncAppender.encoder = fileEncodedAppender
            val fileAppender = TimeBasedRollingPolicy<ILoggingEvent>()
            fileAppender.fileNamePattern = path
            fileAppender.context = loggerContext
            // With a daily pattern, logback keeps seven rolled periods, about a week of files, and
            // removes older ones.
            fileAppender.maxHistory = 7
            // The policy must know its parent appender and be started before the appender itself
            // starts.
            fileAppender.setParent(fileAsyncAppender)
            fileAppender.start()
            // The threshold filter is added only when this appender's level (levelInt) is greater
            // than the root level's. The Crashlytics and memory appenders below follow the same
            // rule.
            if (diagnosticInjector.debugLevel.levelInt > fallBackLevel) {
                // Example: lowestLevel DEBUG (10000) and debugLevel INFO (20000) gives 20000 >
                // 10000, so INFO is passed to addLevelFilter; with both at DEBUG no filter is
                // added because the root level already drops lower events.
                diagnosticInjector.addLevelFilter(fileAsyncAppender, diagnosticInjector.debugLevel, loggerContext)
            }

            // The same TimeBasedRollingPolicy object serves as both rolling and triggering policy,
            // so date changes decide when a new file begins.
            fileAsyncAppender.rollingPolicy = fileAppender
            fileAsyncAppender.triggeringPolicy = fileAppender
            fileAsyncAppender.start()
            // Kept on the manager and read back below when attaching to root; the else branch
            // clears it so a stale appender from an earlier call is not reused.
            diagnosticInjector.activeFileAppender = fileAsyncAppender
        } else {
            diagnosticInjector.activeFileAppender = null
        }

        // Like the file chain, this is built only when the level differs from Level.OFF. A null
        // result is simply not attached to root.
        val crashlyticsAppender: CrashlyticsAppender? = if (diagnosticInjector.infoLevel != Level.OFF) {
            val logLayout = ExtendedPatternLayout()
            logLayout.context = loggerContext
            // %-5level left-aligns the level name in five characters ahead of the message and
            // exception parts.
            logLayout.pattern = "%-5level %s_msg%s_exception"
            logLayout.start()
            val appenderCrashlytics = CrashlyticsAppender()
            appenderCrashlytics.context = loggerContext
            appenderCrashlytics.encoder = LayoutWrappingEncoder<ILoggingEvent>().also {
                it.context = loggerContext
                it.layout = logLayout
                it.start()
            }
            if (diagnosticInjector.infoLevel.levelInt > fallBackLevel) {
                diagnosticInjector.addLevelFilter(appenderCrashlytics, diagnosticInjector.infoLevel, loggerContext)
            }
            appenderCrashlytics.start()
            appenderCrashlytics
        } else {
            null
        }
        val failsafeAppender: ThrowableLayoutAppender? = if (diagnosticInjector.warnLevel != Level.OFF) {
            val layoutMemory = ExtendedPatternLayout()
            layoutMemory.context = loggerContext
            // Same message and exception parts as the Crashlytics pattern but without the level
            // prefix.
            layoutMemory.pattern = "%s_msg%s_exception"
            layoutMemory.start()
            val appenderMemory = ThrowableLayoutAppender()
            appenderMemory.context = loggerContext
            appenderMemory.layout = layoutMemory
            if (diagnosticInjector.warnLevel.levelInt > fallBackLevel) {
                diagnosticInjector.addLevelFilter(appenderMemory, diagnosticInjector.warnLevel, loggerContext)
            }
            appenderMemory.start()
            appenderMemory
        } else {
            null
        }
        // ROOT is logback's root logger name, so the appenders attached here receive events from
        // every logger.
        val root = LoggerFactory.getLogger("ROOT") as ch.qos.logback.classic.Logger
        val rollingAppender = diagnosticInjector.activeFileAppender
        if (rollingAppender != null) {
            root.addAppender(rollingAppender)
        }
        if (failsafeAppender != null) {
            root.addAppender(failsafeAppender)
        }
        if (crashlyticsAppender != null) {
            root.addAppender(crashlyticsAppender)
        }
        // Setting root to the lowest configured level means no appender sees events below it,
        // whatever its own filter.
        root.level = diagnosticInjector.lowestLevel
        // Print the logging status, or a warning when the context has no status manager
        val statusManager = loggerContext.statusManager
        if (statusManager == null) {
            System.out.println("WARN: Context named \"" + loggerContext.name + "\" has no status manager")
        } else {
            // A threshold of 0 prints every status message the context has recorded.
            StatusPrinter.print(statusManager, 0L)
        }
        val logger = LoggerFactory.getLogger("CaptureApplication")
        // The manager's logger is assigned only after root has its appenders.
        diagnosticInjector.logger = LoggerFactory.getLogger("DefaultLogFramework")

        return logger
    }

    /**
     * On logout: the signed-out user leaves the analytics profile and the upload service.
     */
    fun clearUserData() {
        // Analytics are updated first, then the upload service is told the current auth state;
        // both read loginManager, so the result depends on login data already being cleared when
        // this is called.
        updateAnalyticsUser()
        updateUploadService()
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
        // Both a cookie-session token and a subscriber with an agency are required; any one
        // missing sends AUTHENTICATION_EXPIRED.
        val hasCookieSession = loginManager.hasToken(LoginLauncher.TokenType.CookieSession)
        val hasUser = loginManager.buildSubscriber() != null && loginManager.agency != null
        if (hasCookieSession && hasUser) {
            uploadEvents.logger.debug("onLoggedIn()")
            // Exactly one message is dispatched per call, always with a null final argument.
            JesterUploadManagerService.dispatch(
                    uploadEvents.serviceStarter,
                    JesterUploadManagerService.createIntent(
                            uploadEvents.intentFactory,
                            JesterUploadManagerService.ServiceMessage.AUTHENTICATED,
                            null))
        } else {
            uploadEvents.logger.debug("onLoggedOut()")
            JesterUploadManagerService.dispatch(
                    uploadEvents.serviceStarter,
                    JesterUploadManagerService.createIntent(
                            uploadEvents.intentFactory,
                            JesterUploadManagerService.ServiceMessage.AUTHENTICATION_EXPIRED,
                            null))
        }
    }


    /**
     * Update Analytics User Properties
     *      - Give user guid, agency id and agency name separately
     */
    fun updateAnalyticsUser() {
        val agency = loginManager.agency
        val agencyId = agency?.getId()
        val userId = loginManager.buildSubscriber()?.guid
        val agencySet: Boolean = agencyId != null
        val props = ArrayList<AnalyticsProperty>()
        // Always sent, true or false, so the profile records whether an agency exists even when no
        // ID is available.
        props.add(AnalyticsProperty("Agency Set", agencySet))
        if (!userId.isNullOrEmpty()) {
            // The non-null assertion is safe here because isNullOrEmpty returned false; only the
            // masked form of the GUID is sent.
            props.add(AnalyticsProperty("UUID", UrlSanitizer.maskToken(userId!!)))
        } else {
            // A null or empty GUID removes UUID from the people profile so a previous user's value
            // does not stay attached.
            analytics.removeProfileProperty("UUID")
        }
        agencyId?.let {
            val agencyIdSanitized = UrlSanitizer.maskToken(it)
            props.add(AnalyticsProperty("Agency ID", agencyIdSanitized))
            // The real agency name is sent only when region UI tracking is enabled; otherwise the
            // masked ID is repeated, e.g. tracking off gives Agency ID and Agency Name the same
            // masked value.
            val agencyName = if (loginManager.preferences.isRegionUiTrackingEnabled) agency!!.getName() else agencyIdSanitized
            props.add(AnalyticsProperty("Agency Name", agencyName))
        }
        // The same list goes to both the people profile and the super properties, so later events
        // carry these values too.
        analytics.setPeopleProperties(props)
        analytics.registerSuperProperties(props)
    }

    /**
     *  startUploadTask
     *      - Runs ActionRunnable on the background executor
     */
    fun startUploadTask() {
        // Each call queues a new ActionRunnable; repeated calls from foreground, connectivity and
        // time changes queue repeated runs on the one worker.
        backgroundExecutor.execute(ActionRunnable(this))
    }

    /**
     * Called when configuration changes, enabling or disabling uiTracking
     */

    override fun onConfigUpdated(mobileConfig: CaptureConfig) {
        val config = mobileConfig as CaptureConfig

        // Stored before updateAnalyticsUser runs, because that method reads this preference to
        // choose between the agency name and the masked ID.
        loginManager.preferences.setRegionUiTracking(config.uiTrackingEnabled())

        updateAnalyticsUser()
        val trackerClient = FirebaseCrashlytics.getInstance()
        if (config.uiTrackingEnabled()) {
            trackerClient.setCrashlyticsCollectionEnabled(true)
        } else {
            trackerClient.setCrashlyticsCollectionEnabled(false)
            // Turning collection off also discards crash reports still waiting to be sent.
            trackerClient.deleteUnsentReports()
        }
        // check for auto upload when config changes
        if (config.autoUploadEnabled()) {
            // Queued behind whatever is already on the single executor, not run at once.
            backgroundExecutor.execute(BackgroundTask(this))
        }
    }

    /**
     *  onCreate - Entry point for application to start.
     *      - Sets up logging, builds the dependency graph and starts analytics, notification channels
     *        and background tasks
     */
    override fun onCreate() {
        // A no-argument Handler binds to the calling thread's looper, here the main thread that
        // runs onCreate.
        handler = Handler()
        AxonSessionCookies.preferredCookieName = "AXONSESSION"
        val info = AppUtils.getPackageInfo(this)
        logConfig = LogFileManager(this, false)

        // The base class runs here, after logConfig exists; logger is used only after this call.
        super.onCreate()

        logger.info(
                "**** Application startup, app name: {} version: {}({}) ***",
                info.packageName,
                info.versionName,
                info.versionCode)
        logger.info(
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

        // Injected fields such as loginManager are read only after inject(this) above.
        val agencyId = loginManager.agency?.getId()
        logger.info("Agency: {} ", UrlSanitizer.maskToken(agencyId))
        val userId = loginManager.buildSubscriber()?.guid

        // Crash report keys
        val appInstallId = settings.getInstallationId()
        // Agency and user keys are set only when present, and only in masked form; the install ID
        // is always set.
        val trackerClient = FirebaseCrashlytics.getInstance()
        trackerClient.setCustomKey("app_install_id", appInstallId)
        agencyId?.let { trackerClient.setCustomKey("agency_id", UrlSanitizer.maskToken(agencyId)) }
        userId?.let { trackerClient.setCustomKey("user_id", UrlSanitizer.maskToken(userId)) }

        // Initialize Analytics Client
        analytics.identify(appInstallId)

        // Track Initial Launch
        val startTypeProp = AnalyticsProperty("Launch Type", "Initial")
        val localeProp = AnalyticsProperty("Locale", Locale.getDefault().toString())
        // Each process start records one launch event with the default locale.
        analytics.track("App Launch", Arrays.asList<AnalyticsProperty>(startTypeProp, localeProp))

        updateAnalyticsUser()

        analytics.incrementProperty("App Launches", 1.0)
        analytics.removeProfileProperty("Deployment Region")
        analytics.unregisterSuperProperty("Deployment Region")

        // Notification channels exist only from API 26, so older devices skip creating them.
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

        // Added before the direct call below, so later config deliveries also reach
        // onConfigUpdated.
        mobileConfigManager.listeners.add(this)

        // Apply the current config once at startup
        onConfigUpdated(mobileConfigManager.getConfig())

        // Set up Image size constraints for Thumbnails
        ThumbnailUtils.listImageSize = resources.getDimensionPixelSize(R.dimen.ev_list_image_size)
        ThumbnailUtils.detailImageMaxHeight = resources.getDimensionPixelSize(R.dimen.ev_detail_image_max_height)
        // Values come from resources and the current display width, stored statically for
        // ThumbnailUtils.
        ThumbnailUtils.screenWidth = resources.displayMetrics.widthPixels

        // These three tasks, then the ActionRunnable from startUploadTask, run in this order on
        // the one worker thread.
        backgroundExecutor.execute(LogUploadTask(this))
        backgroundExecutor.execute(AudioImportTask(this))
        backgroundExecutor.execute(RunnableTask(this))

        startUploadTask()

        // Register all lifecycle events with lifecycle owner
        ProcessLifecycleOwner.get()
                .lifecycle
                .addObserver(mobileConfigManager)

        // The config manager and the upload observer both follow process start and stop events.
        ProcessLifecycleOwner.get()
                .lifecycle
                .addObserver(lifecycleObserver)

        // Built here but not registered in this method; onReceive uses loginManager and
        // displayConfig, so it needs injection done first.
        statusChangedReceiver =
                object : BroadcastReceiver() {
                    override fun onReceive(context: Context, intent: Intent) {
                        logger.debug("onReceive of statusChangedReciever, intent: {}", intent)

                        // The action and, for connectivity, the extras and NetworkInfo are
                        // asserted non-null; a broadcast without them throws inside onReceive.
                        when (intent.action!!) {
                            ConnectivityManager.CONNECTIVITY_ACTION -> {
                                val activeNetworkInfo =
                                        intent.extras!!.getParcelable<NetworkInfo>(
                                                ConnectivityManager.EXTRA_NETWORK_INFO)
                                // Disconnect broadcasts do nothing; only a connected network can
                                // resume uploads.
                                if (activeNetworkInfo!!.isConnected) {
                                    val hasCookieSession =
                                            loginManager.hasToken(LoginLauncher.TokenType.CookieSession)
                                    val hasUser =
                                            loginManager.buildSubscriber() != null && loginManager.agency != null
                                    // Besides login state, an endpoint must resolve from
                                    // displayConfig before uploads resume.
                                    if (hasCookieSession && hasUser && displayConfig.resolve(resources).endpoint != null) {
                                        startUploadTask()
                                        uploadEvents.logger.debug("resume()")
                                        JesterUploadManagerService.dispatch(
                                                uploadEvents.serviceStarter,
                                                JesterUploadManagerService.createIntent(
                                                        uploadEvents.intentFactory,
                                                        JesterUploadManagerService.ServiceMessage.RESUME,
                                                        null))
                                    }
                                }
                            }
                            // A clock change queues another upload task, with no login check here.
                            Intent.ACTION_TIME_CHANGED -> {
                                startUploadTask()
                            }
                        }
                    }
                }


        // CaptureService runs on the main thread five seconds after onCreate, once startup work
        // has been queued.
        handler.postDelayed(CaptureService(this), 5000)
    }
}
