/*
 * Runs a started, foreground Android service that turns upload commands into work for an
 * UploadManager and mirrors that manager's progress into the upload queue table, notifications and
 * analytics. Each command arrives as an intent carrying a ServiceMessage name and, for QUEUE and
 * CANCEL, an array of evidence ids. resume rebuilds the manager's queue from database rows, and
 * queueEvidences turns each Evidence into an EvidenceManifest. Every status event then comes back
 * through uploadListener, which updates rows, deletes uploaded files and stops the service once
 * the queue table is empty. uploadManager, userInfo, uploadGroup and resumeRequested are shared by
 * all these paths, and the manager exists only after updateUploadManager has seen both an agency
 * and a subscriber UUID.
 */
package com.ixlevik.uploader

import android.app.Service
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.text.TextUtils
import android.webkit.MimeTypeMap
import app.capture.EvidenceRepository
import app.capture.Evidence
import app.capture.ThumbnailUtils
import app.upload.AuditDeletionContinuation
import app.upload.CookieHeaderProvider
import app.upload.ResponseFactory
import app.upload.UploadMetrics
import app.upload.UploadNotifier
import com.tellevel.mobile.auth.model.Agency
import com.ixlevik.EvidenceManager
import com.ixlevik.model.provider.EvidenceContract
import com.ixlevik.model.provider.EvidenceContract.UploadStatus2
import com.ixlevik.model.provider.UploadQueueProvider
import dagger.android.AndroidInjection
import upload.PreferenceStore
import upload.JesterV2Coordinate
import upload.JesterV2Location
import upload.MimeType
import upload.UploadState
import upload.UploadManager
import upload.UploadListener
import upload.UploadStatus
import upload.UploadPhase
import upload.ErrorType
import upload.ErrorState
import upload.AgencyInfo
import upload.FileHash
import upload.HashType
import upload.ActionRecord
import upload.EvidenceManifest
import upload.UploadConfig
import evidence.db.UploadQueueHelper
import org.slf4j.LoggerFactory
import patterns.PathPatterns
import app.log.redaction.UrlSanitizer
import app.evidence.EvidenceMetrics
import analytics.AnalyticsProperty
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.CancellationException
import javax.inject.Inject
import app.launch.EncryptionHelper
import app.launch.KeyStore

class JesterUploadManagerService : Service() {

    @Inject
    lateinit var uploadManagerFactory: ResponseFactory

    @Inject
    lateinit var uploadQueueHelper: UploadQueueHelper

    @Inject
    lateinit var evidenceRepository: EvidenceRepository

    @Inject
    lateinit var notifier: UploadNotifier

    @Inject
    lateinit var uploadPolicy: PreferenceStore

    @Inject
    lateinit var appSettings: EvidenceManager

    @Inject
    lateinit var uploadAuthenticator: CookieHeaderProvider

    @Inject
    lateinit var telemetry: UploadMetrics



    /**
     * Data-class equality over agency and userId lets updateUploadManager tell a change of user
     * from a repeat sign-on for the same user.
     */
    data class UserInfo(val agency: AgencyInfo, val userId: UUID)

    /**
     * The enum name travels as a string extra and is turned back into an enum with valueOf in
     * onStartCommand, so both sides must use the same spelling.
     */
    enum class ServiceMessage {
        RESUME, AUTHENTICATED, AUTHENTICATION_EXPIRED, QUEUE, CANCEL
    }

    val logger = LoggerFactory.getLogger("JesterUploadManagerService")
    /**
     * Stays null until a signed-in agency and subscriber UUID are both known, and becomes null
     * again after logout or onDestroy; every use goes through a null check.
     */
    private var uploadManager: UploadManager? = null
    /**
     * A null value means no signed-in user; uploadListener then only marks rows WAITING_LOGIN and
     * skips all other handling.
     */
    private var userInfo: UserInfo? = null
    /**
     * Holds the newest startId, so stopSelfResult in stopIfIdle does nothing if a newer start
     * command has arrived since.
     */
    private var serviceStartId = -1
    /**
     * -1 means no upload session. The first resume or queueEvidence sets it to the current time in
     * milliseconds, and it goes back to -1 on logout or when the manager reports no uploads.
     */
    private var uploadGroup = -1L
    /**
     * Counts COMPLETED events over the life of this service instance and feeds the success
     * notification; nothing shown resets it.
     */
    private var uploadedCount = 0


    override fun onCreate() {
        // Injection must come first because the lateinit fields are read a few lines below, and
        // reading one before it is set throws UninitializedPropertyAccessException.
        AndroidInjection.inject(this)
        super.onCreate()
        logger.debug("onCreate()")
        // The companion flag reads START_REDELIVER_INTENT while an instance is alive and
        // START_STICKY after onDestroy.
        serviceState = Service.START_REDELIVER_INTENT
        val status = uploadQueueHelper.getQueueStatus(resources)
        val state = status.state
        // The first foreground notification matches the queue's current state. Any other state,
        // such as PENDING, shows progress; for example, upload 2 of 5 at 40.0 percent becomes
        // progressNotification(2, 5, 40).
        val notification = when (state) {
            UploadStatus2.WAITING_INTERNET -> notifier.disconnectedNotification()
            UploadStatus2.WAITING_WIFI -> notifier.waitingWifiNotification()
            UploadStatus2.WAITING_SERVER_CONNECTIVITY -> notifier.serverConnLostNotification()
            UploadStatus2.WAITING_LOGIN -> notifier.notLoggedInNotification()
            else -> {
                notifier.progressNotification(status.currentUploadNumber, status.queueSize, status.percentComplete.toInt())
            }
        }
        // The foreground notification id 10 is the same id that stopIfIdle later cancels.
        startForeground(10, notification)

    }


    override fun onDestroy() {
        super.onDestroy()
        logger.debug("onDestroy()")
        serviceState = Service.START_STICKY
        uploadManager?.let {
            // Dropping the reference means a later command builds a fresh manager through
            // updateUploadManager.
            uploadManager!!.shutdown()
            uploadManager = null
        }
    }


    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        logger.debug("onStartCommand with flags: {}, startId: {}, intent: {}", flags, startId, intent)
        serviceStartId = startId

        // A system restart of a sticky service can deliver a null intent. Returning
        // START_NOT_STICKY here tells the system not to recreate the service again after such a
        // start.
        if (intent == null) {
            return Service.START_NOT_STICKY
        }

        val messageString = intent.getStringExtra(keyMessage)
        if (messageString == null) {
            logger.warn("invalid message sent to JesterUploadManager")
            return Service.START_STICKY
        }

        // The cookie provider is a singleton that nothing else refreshes after a login: every
        // command reads the login state as it is now.
        uploadAuthenticator.refreshCookie()
        // valueOf throws IllegalArgumentException for a string that names no ServiceMessage, so a
        // malformed command crashes here rather than being ignored.
        val message = ServiceMessage.valueOf(messageString)
        when (message) {
            // A fresh login and an explicit resume both rebuild the queue from the database.
            ServiceMessage.RESUME, ServiceMessage.AUTHENTICATED -> resume()
            ServiceMessage.AUTHENTICATION_EXPIRED -> userLoggedOut()
            ServiceMessage.QUEUE -> {
                // QUEUE intents must carry the id array; without it the non-null assertion throws.
                val ids = intent.getLongArrayExtra(keyEvidenceIds)!!
                logger.debug("queue() ids: {}", ids)
                queueEvidences(ids, true)
            }
            ServiceMessage.CANCEL -> {
                val ids = intent.getLongArrayExtra(keyEvidenceIds)!!
                logger.debug("cancel() ids: {}", ids)
                // Ids with no stored evidence are dropped. Evidence the manager does not track is
                // removed from the queue table at once, with telemetry. Tracked evidence is handed
                // to manager.cancel, and any status events that follow go through uploadListener.
                ids.map { getEvidence(it) }.filterNotNull().forEach { evidence: Evidence ->
                    val file = evidence.file
                    val uploadState = uploadManager?.getUploadState(file) ?: UploadState.NOT_FOUND
                    if (uploadState == UploadState.NOT_FOUND) {
                        cancelUpload(evidence)
                    }
                    else
                        uploadManager?.let { manager ->
                            manager.cancel(file, false)
                        }
                }
            }
            else -> throw IllegalArgumentException("unhandled message $message")
        }

        return Service.START_STICKY
    }

    private fun getEvidence(evidenceId: Long): Evidence? {
        return evidenceRepository.getEvidence(evidenceId, false)
    }

    /**
     * No manager counts as not tracked, so callers treat the evidence as outside the upload
     * library.
     */
    private fun isInUploadManager(evidence: Evidence): Boolean {
        val manager = uploadManager ?: return false
        return manager.getUploadState(evidence.file) != UploadState.NOT_FOUND
    }


    /**
     * Handles each status event in this order: resolve the Evidence, record a new server id, map
     * any error to a row status, act on the phase, reset the group when the manager is empty, and
     * stop if the queue is empty. It is passed to the manager in updateUploadManager.
     */
    private val uploadListener = object: UploadListener {
        override fun onStatusChanged(event: UploadStatus)
        {
            val phase = event.phase
            val file = event.file
            // fall back to scanning the media table when the file path is not cached
            val mediaId = evidenceRepository.evidenceIdByPath[file.absolutePath]
                ?: evidenceRepository.contentResolver.query(EvidenceContract.CONTENT_URI, null, null, null, null)?.use { cursor ->
                    val idIndex = cursor.getColumnIndexOrThrow("_id")
                    // The path cache is checked first. On a miss, the whole media table is scanned
                    // and absolute paths are compared. No match, an empty table or a null cursor
                    // all end as -1.
                    val locationIndex = cursor.getColumnIndex("media_location")
                    // On an empty cursor, moveToFirst leaves isAfterLast true, so the loop is
                    // skipped and foundId stays -1.
                    cursor.moveToFirst()
                    var foundId = -1L
                    while (!cursor.isAfterLast) {
                        if (File(cursor.getString(locationIndex)).absolutePath == file.absolutePath) {
                            foundId = cursor.getLong(idIndex)
                            break
                        }
                        cursor.moveToNext()
                    }
                    foundId
                }
                ?: -1L
            // checkNotNull throws IllegalStateException when no evidence matches the event's file,
            // so nothing below runs for unknown files.
            val evidence = checkNotNull(if (mediaId >= 0) getEvidence(mediaId) else null)
            val contentId = evidence.contentId

            val reportedId = event.evidenceId
            // A reported server id is kept only when it differs from the parsed stored one. For
            // example, a stored null with a reported id saves it, and a stored id equal to the
            // reported one changes nothing.
            val newEvidenceId = if (reportedId == null) null else {
                val currentId = evidence.externalEvidenceId?.let { PathPatterns.parse(it) }
                if (currentId != reportedId) reportedId else null
            }
            if (newEvidenceId != null) {
                val idString = newEvidenceId.toString()
                // The values map and the field are both updated so that the cached copy and later
                // writes agree.
                evidence.values.put("external_evidence_id", idString)
                evidence.externalEvidenceId = idString
                evidenceRepository.cacheEvidence(evidence)
            }
            val canceled = UploadStatus2.CANCELED
            val failed = UploadStatus2.FAILED
            val waitingLogin = UploadStatus2.WAITING_LOGIN
            logger.info("upload is in state {} with error {}", phase, event.error)

            // An event that arrives after logout only parks the row as WAITING_LOGIN and returns
            // early, skipping stopIfIdle.
            when (userInfo) {
                null -> {
                    logger.debug("user must have logged out while upload in progress")
                    uploadQueueHelper.updateMediaStatus(contentId, waitingLogin)
                    return
                }
            }

            // Read once, before any status change, so that both the failure mapping and the
            // removal below see the same answer.
            val inUploadManager = isInUploadManager(evidence)
            val error = event.error
            when (error) {
                is ErrorState.Failure -> {
                    val type = error.type
                    // Null means the row's status is left alone. FILE_NOT_FOUND caused by a
                    // CancellationException counts as canceled. Other FILE_NOT_FOUND and CUSTOM
                    // errors count as failed only when the manager has already dropped the file.
                    val uploadStatus: UploadStatus2? = when (type) {
                        ErrorType.CONNECTIVITY -> UploadStatus2.WAITING_INTERNET
                        ErrorType.AUTHENTICATION -> waitingLogin
                        ErrorType.SERVER_CONNECTIVITY -> UploadStatus2.WAITING_SERVER_CONNECTIVITY
                        ErrorType.FILE_NOT_FOUND -> when (error.throwable) {
                            is CancellationException -> canceled
                            else -> if (inUploadManager) null else failed
                        }
                        ErrorType.WIFI_RESTRICTION -> UploadStatus2.WAITING_WIFI
                        ErrorType.CUSTOM -> if (inUploadManager) null else failed
                        else -> null
                    }
                    if (uploadStatus != null)
                        uploadQueueHelper.updateMediaStatus(contentId, uploadStatus)

                    when (phase) {
                        UploadPhase.UNINITIALIZED -> logger.debug("state not initialized??")
                        // An authentication error while retrying or paused invalidates the session
                        // token, reads the cookie again and prompts for login.
                        UploadPhase.RETRYING, UploadPhase.PAUSED -> if (type == ErrorType.AUTHENTICATION) {
                            uploadAuthenticator.run {
                                signOn.invalidateToken(CookieHeaderProvider.cookieSession)
                                refreshCookie()
                            }
                            notifyLoginNeeded()
                        }
                        UploadPhase.CANCELLING -> logger.debug("upload is cancelling")
                        else -> logger.error("unexpected state with error: {}", phase)
                    }

                    // Cleanup runs only when the manager no longer tracks the file and a queue row
                    // still exists. Canceled goes through cancelUpload; any other error is tracked
                    // as "Upload Failed" with a reason such as "CONNECTIVITY : timeout" and the
                    // row is removed.
                    if (!inUploadManager && uploadQueueHelper.queryByMediaId(contentId) != null) {
                        if (uploadStatus == canceled)
                            cancelUpload(evidence)
                        else {
                            telemetry.let {
                                val attributes_ = EvidenceMetrics.buildEvidenceMetrics(evidence).apply {
                                    telemetry.addFileSize(this, evidence)
                                    telemetry.addUploadTime(this, evidence)
                                }
                                val value = "${error.type} : ${error.throwable.message}"
                                attributes_.add(AnalyticsProperty("Failure Reason", value))
                                telemetry.analytics.track("Upload Failed", attributes_)
                            }
                            uploadQueueHelper.removeFromQueue(evidence.contentId)
                        }
                    }
                }
                else -> logger.info("no error")
            }
            when (phase) {
                UploadPhase.UNINITIALIZED -> logger.warn("state not initialized??")
                // A QUEUED event writes the row through queueEvidence unless the evidence is
                // already PENDING.
                UploadPhase.QUEUED -> if (evidence.uploadStatus != UploadStatus2.PENDING) queueEvidence(evidence)
                UploadPhase.UPLOADING -> {
                    val bytesUploaded = event.bytesUploaded
                    val values = ContentValues()
                    // Progress is bytesUploaded divided by fileSize, times 100, truncated; for
                    // example, 5,000,000 of 20,000,000 bytes gives 25. With a fileSize of 0 the
                    // double division gives Infinity, or NaN when 0 bytes are uploaded, and toInt
                    // turns these into Int.MAX_VALUE or 0.
                    val percentComplete = (bytesUploaded.toDouble() / evidence.fileSize * 100).toInt()
                    logger.debug("updated percent is $percentComplete")
                    // Only the first UPLOADING event for a row not yet IN_PROGRESS sets the status
                    // and start time and tracks "Upload Started"; later events only update
                    // progress.
                    val started = (evidence.uploadStatus != UploadStatus2.IN_PROGRESS)
                    if (started) {
                        uploadQueueHelper.updateByMediaId(evidence.contentId, ContentValues().apply {
                            put("upload_status", "IN_PROGRESS")
                            put("date_upload_started", System.currentTimeMillis())
                        })
                        telemetry.let {
                            val attributes_ = EvidenceMetrics.buildEvidenceMetrics(evidence).apply { telemetry.addFileSize(this, evidence) }
                            telemetry.analytics.track("Upload Started", attributes_)
                        }
                    }
                    values.put("percent_complete", percentComplete)
                    values.put("bytes_uploaded", bytesUploaded)
                    uploadQueueHelper.updateByMediaId(evidence.contentId, values)
                    updateNotification()
                    if (started)
                        evidenceRepository.getEvidence(evidence.contentId, true)
                }
                UploadPhase.RETRYING, UploadPhase.PAUSED -> updateNotification()
                UploadPhase.CANCELLING -> logger.debug("upload is cancelling")
                // Completion marks the evidence uploaded with error code 0 and the current time,
                // caches it, sets the row COMPLETE, deletes the local file and its cached
                // thumbnail, notifies and tracks.
                UploadPhase.COMPLETED -> {
                    logger.debug("onEvidenceUploaded evidence: {}  ", evidence.contentId)
                    val dateUploaded = Date()
                    val dateUploadedTime = dateUploaded.time
                    evidence.values.put("uploaded", 1)
                    evidence.values.put("upload_error_code", 0)
                    evidence.values.put("date_uploaded", dateUploadedTime)
                    evidence.dateUploaded = dateUploaded
                    evidenceRepository.cacheEvidence(evidence)
                    uploadQueueHelper.updateMediaStatus(evidence.contentId, UploadStatus2.COMPLETE)
                    val uploadedFile = evidence.file
                    // The thumbnail and file are deleted only when the file still exists, so a
                    // repeated COMPLETED event does not try to delete a missing file.
                    if (uploadedFile.exists()) {
                        ThumbnailUtils.deleteCachedThumbnail(this@JesterUploadManagerService.applicationContext, uploadedFile, evidence.mediaType)
                        uploadedFile.delete()
                    }
                    uploadedCount++
                    notifier.showUploadSuccessNotification(uploadedCount, evidence.title)
                    telemetry.let {
                        val attributes_ = EvidenceMetrics.buildEvidenceMetrics(evidence)
                        it.addFileSize(attributes_, evidence)
                        it.addUploadTime(attributes_, evidence)
                        val defaultTitle = it.evidenceManager.buildTitle(evidence.mediaType, evidence.dateCaptured.time)
                        // Reviewed is false only when the title equals the generated default and
                        // there is no case id and no categories; any one of these set by the user
                        // makes it true.
                        attributes_.add(AnalyticsProperty("Reviewed", !((defaultTitle == evidence.title) && TextUtils.isEmpty(evidence.caseId) && evidence.categories.isEmpty())))
                        it.analytics.track("Upload Completed", attributes_)
                    }
                    // Audit deletion is sent only for captured, not imported, evidence and only
                    // while a manager exists; externalEvidenceId must already be set, or the
                    // non-null assertion throws.
                    if (!evidence.imported) {
                        logger.debug("sending audit deletion message")
                        uploadManager?.let { manager ->
                            val externalId = PathPatterns.parse(evidence.externalEvidenceId!!)
                            val continuation = AuditDeletionContinuation(this@JesterUploadManagerService, evidence)
                            manager.lookup.sendAuditDeletion(externalId, continuation)
                        }
                    }
                }
                else -> {}
            }

            // A null list, meaning no manager, leaves the group as it is. An empty list resets it,
            // so the next queueing starts a new group.
            val uploadInfos = uploadManager?.getUploadInfos()
            if (uploadInfos != null && uploadInfos.isEmpty())
                uploadGroup = -1

            stopIfIdle()
        }

    }


    /**
     * The user is cleared before the manager shuts down, so events raised during shutdown take the
     * WAITING_LOGIN path. resume runs here only if no resume has happened yet.
     */
    private fun userLoggedOut() {
        logger.debug("userLoggedOut()")
        userInfo = null
        uploadAuthenticator.refreshCookie()
        uploadManager?.let {
            it.shutdown()
            uploadManager = null
        }
        // Clearing the group makes the next resume or queueEvidence start a new session timestamp.
        uploadGroup = -1
        if (!resumeRequested) {
            resume()
        }
    }

    /**
     * Stops only when the queue table reports zero entries. If the notifier's current id is 11,
     * the id updateNotification posts under, the foreground id 10 is cancelled first.
     */
    private fun stopIfIdle() {
        if (uploadQueueHelper!!.getQueueStatus(resources).queueSize == 0) {
            logger.debug("stopping service because nothing in queue, serviceId: {}", serviceStartId)
            if (notifier?.notificationId == 11) {
                notifier?.notificationManager?.cancel(10)
            }
            stopSelfResult(serviceStartId)
        }
    }

    /**
     * Does nothing unless both agency and uuid are non-null. The same user keeps the existing
     * manager; a new user, or no manager yet, shuts down the old one and creates one with a single
     * concurrent upload and SHA-256 hashing.
     */
    private fun updateUploadManager(agency: Agency?, uuid: UUID?) {
        if (agency != null && uuid != null) {
            // The agency id string is parsed with PathPatterns.parse before it goes into
            // AgencyInfo and the config.
            val agency_ = agency.run { AgencyInfo(PathPatterns.parse(agency.id), agency.domain, agency.name) }
            val jesterUser = UserInfo(agency_, uuid)
            if (uploadManager == null || jesterUser != userInfo) {
                this.userInfo = jesterUser
                uploadManager?.shutdown()
                this.userInfo = jesterUser
                uploadManager = uploadManagerFactory.create(UploadConfig(
                    agency_,
                    userId = jesterUser.userId,
                    agent = System.getProperty("http.agent") ?: "Field Recorder Android 5.7.0-612",
                    maxConcurrentUploads = 1,
                    hashAlgorithm = HashType.SHA256,
                    policy = uploadPolicy,
                    debug = false
                ), uploadAuthenticator, uploadListener)
            }
        }
    }

    private var resumeRequested = false
    /**
     * Rebuilds the manager's queue from rows in pending, in-progress and waiting states, oldest
     * date_created first. It updates the manager for the current sign-on beforehand, so rows can
     * only be handed over when a user is known.
     */
    private fun resume() {
        logger.debug("resume()")
        // This flag is never cleared in the shown code, so after the first resume, userLoggedOut
        // no longer calls resume.
        resumeRequested = true
        updateUploadManager(uploadAuthenticator.signOn.agency, uploadAuthenticator.getSubscriberUuid())
        uploadQueueHelper.run {
            resolver.query(
                UploadQueueProvider.BASE_URI, null,
                "upload_status IN (?, ?, ?, ?, ?, ?, ?)",
                arrayOf("PENDING", "IN_PROGRESS", "WAITING_LOGIN", "WAITING_INTERNET", "WAITING_WIFI",
                    "WAITING_SERVER_CONNECTIVITY"),
                "date_created ASC")!!
            }.apply {
                val idIndex = getColumnIndexOrThrow("local_evidence_id")
                val statusIndex = getColumnIndexOrThrow("upload_status")
                val groupIndex = getColumnIndexOrThrow("upload_group")
                moveToFirst()

                val dbCurrentlyUploading: ArrayList<Long> = ArrayList<Long>()
                val dbPendingUploads: ArrayList<Long> = ArrayList<Long>()
                val dbUpdateGroups: ArrayList<Long> = ArrayList<Long>()

                // Starts a session group only when none is active, so repeated resumes keep one
                // group.
                if (uploadGroup <= 0L) {
                    uploadGroup = System.currentTimeMillis()
                }

                logger.info("looking for new uploads in db")

                while (!isAfterLast) {
                    val mediaId = getLong(idIndex)
                    // Every row whose group differs from the session, including rows with ids
                    // below 1, is collected for a group rewrite.
                    if (getLong(groupIndex) != uploadGroup) {
                        dbUpdateGroups.add(mediaId)
                    }
                    // Rows with local ids below 1 are not queued.
                    if (mediaId < 1) {
                        moveToNext()
                        continue
                    }
                    val status = getString(statusIndex)
                    val evidence = getEvidence(mediaId)


                    when (evidence) {
                        null -> {}
                        else -> {
                            val inUploadManager = isInUploadManager(evidence!!)
                            logger.debug("found id: {} with status {}", mediaId, status)

                            if (status?.isNotEmpty() == true) {
                                val uploadStatus: UploadStatus2? = UploadStatus2.parse(status)
                                // Rows the manager already tracks are skipped. Untracked active or
                                // waiting rows go to dbCurrentlyUploading and untracked PENDING
                                // rows to dbPendingUploads; any other status is only logged.
                                when (uploadStatus) {
                                    UploadStatus2.IN_PROGRESS,
                                    UploadStatus2.WAITING_LOGIN,
                                    UploadStatus2.WAITING_INTERNET,
                                    UploadStatus2.WAITING_WIFI,
                                    UploadStatus2.WAITING_SERVER_CONNECTIVITY -> {
                                        when (inUploadManager) {
                                            false ->  {
                                                dbCurrentlyUploading.add(mediaId)
                                                logger.warn("Adding id: {} to dbCurrentlyUploading", mediaId)
                                            }
                                            else -> {}
                                        }
                                    }
                                    UploadStatus2.PENDING ->  {
                                        if (!inUploadManager) {
                                            dbPendingUploads.add(mediaId)
                                            logger.warn("Adding id: {} dbPendingUploads", mediaId)
                                        }
                                    }
                                    else -> {
                                        logger.info("in buildQueueFromDb Case not handled: {}", uploadStatus)
                                    }
                                }
                            }
                        }
                    }
                    moveToNext()
                }

                // The cursor is closed before the updates and queueing below start.
                close()

                val values = ContentValues()

                // Each collected row is rewritten to the current group one URI at a time, reusing
                // the same ContentValues.
                if (dbUpdateGroups.size > 0) {

                    logger.error("We need to update the group key for the upload session")
                    for (evidenceId in dbUpdateGroups) {
                        val evidenceUri = Uri.withAppendedPath(UploadQueueProvider.BASE_URI, evidenceId.toString())
                        values.put("upload_group", uploadGroup)
                        contentResolver.update(evidenceUri, values, null, null)
                    }
                }

                // Active and waiting rows are handed over before pending ones, each list in
                // date_created order. Passing false skips writing queue rows, because these rows
                // already exist.
                queueEvidences(dbCurrentlyUploading.toLongArray(), false)
                queueEvidences(dbPendingUploads.toLongArray(), false)


                // If no queue entries remain, the service stops here.
                stopIfIdle()

            }
    }


    /**
     * The service is only started, never bound, so binding returns no binder.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }


    /**
     * Shows the login notification and broadcasts the login-required action for other components.
     */
    private fun notifyLoginNeeded() {
        logger.debug("onLoginNeeded()")
        notifier.showLoginNotification()
        sendBroadcast(Intent("com.tellevel.mobile.auth.LOGIN_REQUIRED"))
    }


    /**
     * Opens a session group if none exists, tracks "Upload Queued", writes the queue row under the
     * group and then reads the evidence again through the repository.
     */
    private fun queueEvidence(evidence: Evidence) {
        if (uploadGroup <= 0L) {
            uploadGroup = System.currentTimeMillis()
        }
        telemetry.let {
            telemetry.analytics.track("Upload Queued", EvidenceMetrics.buildEvidenceMetrics(evidence))
        }
        uploadQueueHelper.queueEvidence(evidence, uploadGroup)
        evidenceRepository.getEvidence(evidence.contentId, true)
    }


    /**
     * Waiting states get their own notifications. Every other state reposts progress under id 11,
     * the id stopIfIdle checks before cancelling the foreground notification.
     */
    private fun updateNotification() {
        val status = uploadQueueHelper!!.getQueueStatus(resources)
        val percentComplete = status.percentComplete.toInt()
        when (status.state) {
            UploadStatus2.WAITING_WIFI -> notifier.showWifiNeedNotification()
            UploadStatus2.WAITING_INTERNET -> notifier.showInternetLostNotification()
            UploadStatus2.WAITING_SERVER_CONNECTIVITY -> notifier.showServerConnectivityLostNotification()
            else -> {
                notifier.showNotification(
                    11,
                    notifier.progressNotification(status.currentUploadNumber, status.queueSize, percentComplete)
                )
            }
        }
    }

    /**
     * Hands each known evidence to the manager. With isOnQueueMessage true, it also writes the
     * queue row first. Ids with no stored evidence are skipped.
     */
    private fun queueEvidences(ids: LongArray, isOnQueueMessage: Boolean) {
        // Authentication is read before the manager update and later decides whether rows go to
        // WAITING_LOGIN and whether the login prompt is shown.
        val authenticated: Boolean = uploadAuthenticator!!.authenticated
        updateUploadManager(uploadAuthenticator.signOn.agency, uploadAuthenticator.getSubscriberUuid())
        logger.info("queue() count: {} authenticated: {} hasUser: ", ids.size, authenticated, userInfo != null)

        ids.map { getEvidence(it) }.filterNotNull().forEach { evidence ->

            val key = evidence.uniqueKey
                ?: UUID.randomUUID()!!.apply {
                    // A missing uniqueKey gets a random UUID that is cached at once, so later
                    // queueing of the same evidence reuses it.
                    evidence.uniqueKey = this
                    evidenceRepository.cacheEvidence(evidence)
                }

            val parsedServerUUID = evidence.externalEvidenceId?.let { ext -> PathPatterns.parse(ext) }
            // Only QUEUE commands create queue rows; resume passes false.
            if (isOnQueueMessage) {
                queueEvidence(evidence)
            }
            logger.info("queuing uniqueKey: $key, serverEvidenceId: ${UrlSanitizer.maskToken(parsedServerUUID?.toString())}")

            // Both branches yield true, so this is false only when no manager exists; a file the
            // manager already tracks is left as it is.
            val managedByJesterLib = uploadManager
                    ?.let { uploadManager ->

                        when (val uploadState = uploadManager.getUploadState(evidence.file)) {
                            // An untracked file is queued with a manifest built from the evidence,
                            // together with the parsed server id, which is null when none is
                            // stored.
                            UploadState.NOT_FOUND -> uploadManager.queue(
                                EvidenceManifest(
                                    file = evidence.file,
                                    details = key,
                                    metadata = ActionRecord(
                                        userInfo!!.userId,
                                        evidence.dateCaptured,
                                        evidence.caseId,
                                        evidence.title,
                                        categories = evidence.categories,
                                        gps = evidence.location
                                            ?.let {
                                                // GPS is sent with altitude 0.0 and two empty
                                                // strings; evidence without a location sends no GPS.
                                                JesterV2Location(
                                                    JesterV2Coordinate(it.latitude, it.longitude, 0.0),
                                                    evidence.dateCaptured,
                                                    "",
                                                    ""
                                                )
                                            }
                                    ),
                                    mimeType = evidence.file.extension.let { ext ->
                                        val type = evidence.mediaType.toString().lowercase(Locale.US)
                                        // Known extensions map directly. mp4 is video only when
                                        // the media type name lowercases to "video", otherwise
                                        // audio. Any other extension is resolved through
                                        // MimeTypeMap, so "txt" would give MimeType("text",
                                        // "plain"), and an unknown extension fails requireNotNull
                                        // with IllegalArgumentException.
                                        when (ext) {
                                            "png" -> MimeType.PNG
                                            "jpg", "jpeg" -> MimeType.JPEG
                                            "mp4" -> when (type) {
                                                "video" -> MimeType.MP4_VIDEO
                                                else -> MimeType.MP4_AUDIO
                                            }
                                            "aac" -> MimeType("audio", "aac")

                                            else -> requireNotNull(MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext))
                                                .split("/").let {
                                                require(it.size == 2)
                                                MimeType(it[0], it[1])
                                            }
                                        }
                                    },
                                    size = evidence.durationSeconds.toLong(),
                                    fileHash = evidence.fileHash?.let {
                                        // A hash is attached only when the evidence already has
                                        // one, and it is always labelled SHA-256.
                                        FileHash(HashType.SHA256, it)
                                    }
                                ),
                                parsedServerUUID
                            ).let { true}

                            else -> {
                                logger.debug("cannot queue, state is {}", uploadState)
                                true
                            }
                        }
                    } ?:false

            if (managedByJesterLib) {
                logger.info("evidence managed by jester lib")
            } else {
                logger.info("evidence not sent to uploader, must be waiting auth")
                // Without a manager, the row goes to WAITING_LOGIN only when the user is not
                // authenticated; otherwise its status is left unchanged.
                if (!authenticated) {
                    uploadQueueHelper.updateMediaStatus(evidence.contentId, UploadStatus2.WAITING_LOGIN)
                }
            }

        }

        // One login prompt per call, not one per evidence, and none for an empty id array.
        if (!authenticated && ids.isNotEmpty()) {
            notifyLoginNeeded()
        }
    }

    /**
     * Tracks "Upload Canceled" with size and time, then removes the queue row.
     */
    private fun cancelUpload(evidence: Evidence) {
        telemetry.let {
            val attributes_ = EvidenceMetrics.buildEvidenceMetrics(evidence)
            telemetry.addFileSize(attributes_, evidence)
            telemetry.addUploadTime(attributes_, evidence)
            telemetry.analytics.track("Upload Canceled", attributes_)
        }
        uploadQueueHelper.removeFromQueue(evidence.contentId)
    }



    companion object {
        @JvmField
        var serviceState = Service.START_STICKY

        /**
         * Extra key for the message name; onStartCommand reads it with the same constant.
         */
        private const val keyMessage = "message'"
        private const val keyEvidenceIds = "evidence_ids"


        /**
         * Builds a command intent. Ids are optional here, but QUEUE and CANCEL commands need them,
         * because onStartCommand asserts the array is non-null.
         */
        fun createIntent(keyStore: KeyStore, message: ServiceMessage, ids: LongArray?): Intent {
            return keyStore.createIntent(JesterUploadManagerService::class.java).apply {
                putExtra(keyMessage, message.name)
                if (ids != null) {
                    putExtra(keyEvidenceIds, ids)
                }
            }
        }


        /**
         * Starts the service through the helper, passing the flag true along with the intent.
         */
        fun dispatch(keyStore: EncryptionHelper, intent: Intent) {
            keyStore.startService(intent, true)
        }
    }

}
