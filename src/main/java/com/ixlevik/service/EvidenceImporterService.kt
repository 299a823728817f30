/*
 * Imports media that other apps hand over as content or file URIs into the app's own evidence
 * storage, working in the background. onStartCommand queues each new URI with its intake mode in
 * pendingUris. If they are not already running, it then starts a producer thread and a consumer
 * thread. The producer reads size, type, duration, capture time and location into ImportItem
 * objects and hands them to the consumer through importQueue; the consumer copies each item's
 * bytes into a new file and records it through the evidence repository. Both threads update shared
 * counters that drive progress from 1 to 11 during metadata reading and up to 100 during copying.
 * Each thread ends itself after an empty one-second poll, and all listener updates are posted to
 * the main looper.
 */
package com.ixlevik.service

import android.app.Service
import android.content.Intent
import android.database.Cursor
import android.media.ExifInterface
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Pair
import android.widget.Toast

import com.ixlevik.EvidenceManager
import com.ixlevik.LocationTracker
import com.ixlevik.R
import com.ixlevik.activity.HomeActivity
import com.ixlevik.model.provider.EvidenceContract
import com.ixlevik.sdk.ApplicationSettings
import com.ixlevik.sdk.model.GpsMarker
import com.ixlevik.sdk.model.ModelError

import app.capture.Evidence
import app.capture.EvidenceRepository
import app.capture.IntakeMode
import app.launch.ServiceBinder
import app.evidence.EvidenceMetrics
import analytics.Analytics
import analytics.AnalyticsProperty
import app.util.FileUtils

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import dagger.android.AndroidInjection

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.URI
import java.net.URISyntaxException
import java.text.ParseException
import java.util.Calendar
import java.util.Date
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

import javax.inject.Inject

/**
 * Runs as a started service. Its fields are shared by the main thread and both worker threads, and
 * changes to the queues and thread references are made while holding this instance's monitor.
 */
class EvidenceImporterService : Service() {
    @JvmField val log: Logger = LoggerFactory.getLogger("EvidenceImporterService")
    /**
     * Created in onCreate and handed to every client by onBind.
     */
    lateinit var binder: ServiceBinder<EvidenceImporterService>
    lateinit var handler: Handler
    /**
     * Every main-thread callback casts this to HomeActivity before using it, so only that type can
     * be stored here.
     */
    @JvmField var listener: ImportListener? = null

    /**
     * Content id of each successfully imported evidence, appended by the consumer under the
     * service lock.
     */
    lateinit var importedIds: MutableList<Long>

    // Input Producer
    var producer: Thread? = null
    /**
     * URIs accepted by onStartCommand whose metadata has not been read yet, each paired with SHARE
     * or IMPORT. Only the producer drains it.
     */
    lateinit var pendingUris: LinkedBlockingQueue<Pair<Uri, IntakeMode>>

    // Import Consumer
    var consumer: Thread? = null
    /**
     * Items whose metadata is ready, waiting for the consumer. onStartCommand also scans it so
     * that a queued URI is not added twice.
     */
    val importQueue = LinkedBlockingQueue<ImportItem>()

    /**
     * Only positive item sizes are added, so a file of unknown size (-1) adds nothing and is left
     * out of byte progress.
     */
    @JvmField var totalSize: Long = 0 // total amount of the bytes we will read to import the queued items, for updating progress
    @JvmField var bytesRead: Long = 0 // incremental count for bytes read
    @JvmField var totalFiles = 0 // total number of files queued for initial processing
    /**
     * Also counts URIs skipped for missing metadata, so processedFiles / totalFiles can still
     * reach 1.
     */
    @JvmField var processedFiles = 0 // incremental count for the number of files processed and imported

    /**
     * Id of the latest start request; the consumer passes it to onImportComplete when the batch
     * ends.
     */
    var startId = 0
    /**
     * Holds IMPORT_STATE_IDLE, IMPORTING or COMPLETE. onImportStart sets IMPORTING and
     * onImportComplete sets COMPLETE.
     */
    @JvmField var importState = 0
    /**
     * Last progress value sent to the listener; updateProgress posts only when a new value differs
     * from it.
     */
    @JvmField var progress = 0

    //========================================================================
    // Inject
    //========================================================================

    @Inject lateinit var storage: EvidenceManager
    /**
     * Its isAutoGpsTagging flag is read for each item and decides whether a location is collected.
     */
    @Inject lateinit var settings: ApplicationSettings
    @Inject lateinit var mediaRepository: LocationTracker
    @Inject lateinit var analytics: Analytics
    /**
     * Inserts evidence rows and computes their hashes. Its content resolver is used for the
     * duplicate query in importUri.
     */
    @Inject lateinit var mediaDb: EvidenceRepository

    //========================================================================
    // Inner Classes
    //========================================================================

    interface ImportListener

    /**
     * Turns queued URIs into ImportItems and feeds them to the consumer. It stops itself once a
     * one-second poll finds no URI and the queue is empty.
     */
    inner class ImportProducer : Thread() {
        override fun run() {
            while (true) {
                try {
                    log.debug("InputProducer::Polling uri input queue")
                    // A timed poll instead of a blocking take lets the thread notice that it is
                    // idle and exit.
                    val poll = pendingUris.poll(1L, TimeUnit.SECONDS)
                    var exiting = false
                    // The empty check and clearing producer use the same lock that onStartCommand
                    // holds while adding URIs and starting threads. A URI added at this moment is
                    // therefore either seen here or makes onStartCommand start a fresh producer.
                    synchronized(this@EvidenceImporterService) {
                        if (poll == null && pendingUris.isEmpty()) {
                            producer = null
                            exiting = true
                        }
                    }
                    if (exiting) {
                        log.debug("exiting import producer")
                        return
                    }
                    // A null poll with a non-empty queue means a URI arrived just after the
                    // timeout, so the loop polls again.
                    if (poll == null) continue
                    log.debug("InputProducer::Uri found, {}", poll.first)
                    // A new batch begins when nothing has run yet or the previous batch finished.
                    // The polled URI plus those still waiting are passed along.
                    if (importState == IMPORT_STATE_IDLE || importState == IMPORT_STATE_COMPLETE) {
                        progress = 1
                        onImportStart(pendingUris.size + 1)
                    }
                    // May throw ModelError, for example on a malformed file URI. The catch below
                    // logs it and drops the URI without counting it as processed.
                    val importItem = createImportItem(this@EvidenceImporterService, poll.first)
                    if (importItem == null) {
                        log.warn("No metadata for uri {}, skipping", poll.first)
                        // A URI skipped for missing metadata is still counted, so the progress
                        // ratio can still reach 1.
                        ++processedFiles
                        continue
                    }
                    importItem.importMode = poll.second
                    ++processedFiles
                    // With totalFiles 4 and processedFiles 2 this is 1 + (0.5 × 10) = 6, and with
                    // all 4 read it is 11. Only rising values are sent on.
                    val fileProgress = 1 + (processedFiles.toDouble() / totalFiles * 10.0).toInt()
                    if (fileProgress > progress) {
                        updateProgress(fileProgress)
                    }
                    log.debug("Going to import uri {} with size: {}", importItem.uri, importItem.size)
                    // Size is -1 when neither the provider nor the file gave one, so such items
                    // add nothing to totalSize.
                    if (importItem.size > 0) totalSize += importItem.size
                    // Added under the lock so the consumer's exit check and onStartCommand's
                    // duplicate scan see a consistent queue.
                    synchronized(this@EvidenceImporterService) { importQueue.add(importItem) }

                } catch (e: ModelError) {
                    e.printStackTrace()
                    log.error("Error in ImportProducer.", e)
                } catch (e: InterruptedException){
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Copies each ready item into storage. It ends when a poll is empty and the producer has
     * already exited, since after that nothing more can be queued for the batch.
     */
    inner class ImportConsumer : Thread() {
        override fun run() {
            while (true) {
                try {
                    log.debug("ImportConsumer::going to wait for a uri to import")
                    val importItem = importQueue.poll(1, TimeUnit.SECONDS)
                    if (importItem == null) {
                        synchronized(this@EvidenceImporterService) {
                            if (producer == null) {
                                consumer = null
                                // Completion fires only while the state is still IMPORTING, and it
                                // runs before the thread returns, inside the lock.
                                if (importState == IMPORT_STATE_IMPORTING) onImportComplete(startId)
                                return
                            }
                        }
                        continue
                    }
                    log.debug("ImportConsumer::uri found, {}", importItem.uri)
                    onImportFileStart(importItem.uri)
                    // On ModelError the steps below are skipped, so a failed item adds no metrics,
                    // no file-complete event and no id.
                    val evidence = importUri(this@EvidenceImporterService, importItem)
                    // The producer sets importMode before queueing, so it is non-null here.
                    EvidenceMetrics.addImportedMetrics(analytics,evidence, importItem.importMode!!, importItem.size)
                    onImportFileComplete(evidence, importItem.uri)
                    synchronized(this@EvidenceImporterService) { importedIds.add(evidence.contentId) }
                } catch (e: ModelError) {
                    log.error("Import error " + e.message, e)
                    // A Toast and the activity must be used on the main thread. The listener is
                    // checked inside the task because it may be gone by then.
                    handler.post(object : Runnable {
                        override fun run() {
                            if (listener != null) {
                                val activity = listener as HomeActivity
                                activity.log.error(e.message, e)
                                Toast.makeText(activity, e.message, Toast.LENGTH_LONG).show()
                                activity.bindImporterToFragment()
                            }
                        }
                    })
                    // The error code is sent as a string property of the failure event.
                    analytics.trackEventWithProperty("Import Failed",
                            AnalyticsProperty("Failure Code", e.code.toString()))
                }
                catch (e: InterruptedException) {
                    // An interrupt does not stop the thread; it keeps polling and leaves only
                    // through the empty-queue path.
                    continue

                }
            }
        }
    }

    /**
     * An inner class, so instances come from a service instance. createImportItem fills every
     * field except importMode, which the producer sets.
     */
    inner class ImportItem {
        var uri: Uri? = null
        var mimeType: String? = null
        var timestamp: Long = 0
        /**
         * -1 means unknown; it then adds nothing to byte progress or totalSize.
         */
        var size: Long = 0
        var duration: Long? = null
        var location: GpsMarker.Location? = null
        var importMode: IntakeMode? = null
    }

    //========================================================================
    // Service Lifecycle
    //========================================================================

    override fun onBind(intent: Intent): IBinder {
        // The same binder instance is returned to every client.
        return binder
    }

    override fun onCreate() {
        // Injection runs before super.onCreate so the @Inject fields are set before anything uses
        // them.
        AndroidInjection.inject(this)
        super.onCreate()
        log.debug("onCreate()")
        // A fresh service instance starts idle, with empty queues and zero counters.
        importState = IMPORT_STATE_IDLE

        binder = ServiceBinder(this)
        handler = Handler(Looper.getMainLooper())
        importedIds = ArrayList()

        totalFiles = 0
        processedFiles = 0
        pendingUris = LinkedBlockingQueue()
    }

    override fun onDestroy() {
        super.onDestroy()
        log.debug("onDestroy()")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        log.debug("onStartCommand with intent: {} startId: {}", intent, startId)
        // Stored even for a null intent, so completion reports the most recent start id.
        this.startId = startId
        // There is nothing to import, and the system is told not to restart the service for this
        // start.
        if (intent == null) return Service.START_NOT_STICKY
        if (intent.hasExtra(EXTRA_URIS)) {
            val uris = intent.getParcelableArrayListExtra<Uri>(EXTRA_URIS)
            for (uri in uris!!) {
                synchronized(this) {
                    // A URI already waiting in either queue is not added again. For example, the
                    // same URI sent twice while pending is queued once, and totalFiles rises once.
                    if (!importQueue.any { it.uri == uri }
                            && !pendingUris.any { it.first == uri }) {
                        log.debug("Adding uri {} to queue", uri)
                        // Marked SHARE only when SHARE_INTENT is present and true; otherwise it is
                        // IMPORT.
                        pendingUris.add(Pair(uri, if(intent.hasExtra(SHARE_INTENT) && intent.getBooleanExtra(SHARE_INTENT, false)) IntakeMode.SHARE else IntakeMode.IMPORT))
                        ++totalFiles
                    }
                }
            }
            // Threads start only when there is pending work. A thread that has already cleared its
            // own reference is replaced by a new one.
            synchronized(this) {
                if (pendingUris.size > 0) {
                    if (producer == null) {
                        producer = ImportProducer()
                        producer!!.start()
                    }
                    if (consumer == null) {
                        consumer = ImportConsumer()
                        consumer!!.start()
                    }
                }
            }
        }
        // Asks the system to restart the service and deliver the last intent again if its process
        // is killed.
        return Service.START_REDELIVER_INTENT
    }

    //========================================================================
    // Listeners
    //========================================================================

    fun onImportStart(startId: Int) {
        // Called from the producer at the start of each batch. Setting IMPORTING is what later
        // lets the consumer fire completion, and the listener is asked to rebind on the main
        // thread.
        log.debug("onImportStart()")
        importState = IMPORT_STATE_IMPORTING
        handler.post(object : Runnable {
            override fun run() {
                if (listener != null) {
                    (listener as HomeActivity).bindImporterToFragment()
                }
            }
        })
    }

    /**
     * Called from the consumer before copying starts and posts a HomeRefreshTask for the URI to
     * the main looper.
     */
    private fun onImportFileStart(uri: Uri?) {
        log.debug("onImportFileStart({})", uri)
        handler.post(HomeRefreshTask(this,uri))
    }

    /**
     * Called only after importUri returned an evidence, and posts HomeRefreshWithSourceTask with
     * that evidence.
     */
    private fun onImportFileComplete(evidence: Evidence, uri: Uri?) {
        log.debug("onImportFileComplete({}, {})", evidence, uri)
        handler.post(HomeRefreshWithSourceTask(this,evidence,uri))
    }

    /**
     * Called from the consumer under the service lock once its exit condition is met, then hands
     * ImportCompleteTask to the main looper.
     */
    private fun onImportComplete(startId: Int) {
        log.debug("onImportComplete({})", startId)
        importState = IMPORT_STATE_COMPLETE
        handler.post(ImportCompleteTask(this,startId))
    }

    //========================================================================
    // Misc
    //========================================================================

    fun updateProgress(progress: Int) {
        // Called from both worker threads. Any value different from the stored one, higher or
        // lower, is stored and posted, and equal values post nothing.
        if (progress != this.progress) {
            log.debug("updateProgress({})", progress)
            this.progress = progress
            handler.post(object : Runnable {
                override fun run() {
                    if (listener != null) {
                        (listener as HomeActivity).bindImporterToFragment()
                    }
                }
            })
        }
    }

    companion object {
        const val EXTRA_URIS = "URI_LIST"
        const val SHARE_INTENT = "SHARE_INTENT"

        /**
         * Values used by importState to mark the import lifecycle.
         */
        private const val IMPORT_STATE_IDLE = 1
        private const val IMPORT_STATE_IMPORTING = 2
        private const val IMPORT_STATE_COMPLETE = 3

        /**
         * Chunk size for copying a source stream into the new file.
         */
        private const val BUFFER_SIZE = 8192

        // free space that has to remain on top of the imported file's size
        private const val MIN_FREE_SPACE = 10485760L

        /**
         * Gathers metadata for one URI without copying it. Content URIs are read from the
         * provider's first row, and file URIs from the file itself, EXIF, the media retriever and
         * the media store. Any other scheme, or a null URI, gets an item with size -1, no type and
         * the current time. A null return means the provider had no row.
         */
        @Throws(ModelError::class)
        fun createImportItem(service: EvidenceImporterService, uri: Uri?): ImportItem? {
            val item = service.ImportItem()
            var size: Long = -1
            var mimeType: String? = null
            var timestamp: Long = System.currentTimeMillis()
            var duration: Long? = null
            var location: GpsMarker.Location? = null
            val gpsEnabled = service.settings.isAutoGpsTagging
            val contentResolver = service.contentResolver

            if (uri != null) {

                if (uri.toString().startsWith("content")) {
                    service.log.debug("Querying content resolver for uri: {}", uri)
                    var cursor: Cursor? = null
                    try {
                        cursor = contentResolver.query(uri, null, null, null, null)
                        // The null return makes the producer skip this URI.
                        if (cursor == null || cursor.count <= 0) {
                            service.log.debug("content resolver didn't return results for uri: {}", uri)
                            return null
                        }
                        cursor.moveToFirst()
                        val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE)
                        val durationIndex = cursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION)
                        mimeType = contentResolver.getType(uri)
                        if (sizeIndex >= 0) {
                            size = cursor.getLong(sizeIndex)
                        }
                        if (durationIndex >= 0) {
                            duration = cursor.getLong(durationIndex)
                        }
                        // Columns are tried in this order, and the first value that is plausible
                        // either as milliseconds or as seconds wins.
                        val columns = arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.MediaColumns.DATE_ADDED, MediaStore.MediaColumns.DATE_MODIFIED, "last_modified")
                        val cal = Calendar.getInstance()
                        // Only the year is changed, so earliest is the present month, day and time
                        // in that year.
                        cal.set(Calendar.YEAR, 2008)

                        // 2008
                        val earliest = cal.timeInMillis
                        val current = System.currentTimeMillis()
                        var found = false
                        for (column in columns) {
                            val index = cursor.getColumnIndex(column)
                            if (index < 0) {
                                continue
                            }
                            timestamp = cursor.getLong(index)
                            // A value of 1.6e12 lies past earliest and is taken as milliseconds. A
                            // value of 1.5e9 is below earliest, so it becomes 1.5e12 below and is
                            // accepted if that is still not later than now.
                            if (timestamp <= 0 || timestamp > current) { // invalid time
                                continue
                            } else if (timestamp > earliest) { // if it is in milliseconds
                                found = true
                                break
                            }
                            timestamp *= 1000
                            if (timestamp <= current && timestamp > earliest) {
                                found = true
                                break
                            }

                        }
                        // If every column fails, timestamp would otherwise hold the last value
                        // tried, so it is cleared here.
                        if (!found) {
                            timestamp = 0
                        }


                        //no valid times found, use current time
                        if (timestamp <= 0) {
                            // Twenty seconds (20,000 ms) before now is used.
                            timestamp = System.currentTimeMillis() - 1000 * 20
                        }

                        if (gpsEnabled) {
                            // Some media stores include geo data, we use if available
                            val latIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LATITUDE)
                            val lonIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.LONGITUDE)
                            if (latIndex >= 0 && lonIndex >= 0) {
                                val lat = cursor.getDouble(latIndex)
                                val lon = cursor.getDouble(lonIndex)
                                // A coordinate of exactly 0 is treated as missing.
                                if (lat != 0.0 && lon != 0.0) {
                                    location = GpsMarker.Location(lat, lon)
                                }
                            }
                        }
                    } finally {
                        try {
                            // Errors while closing the cursor are ignored.
                            FileUtils.closeAll(cursor)
                        } catch (e: IOException) {

                        }
                    }
                } else if (uri.toString().startsWith("file://")) {
                    val file: File
                    file = try {
                        // A malformed file URI is rethrown as ModelError, which the producer logs
                        // before dropping the URI.
                        File(URI(uri.toString()))
                    } catch (e: URISyntaxException) {
                        throw ModelError(e)
                    }
                    mimeType = FileUtils.getMimeType(file)
                    size = file.length()
                    // EXIF location is read only for image types.
                    if (gpsEnabled && mimeType?.startsWith("image") == true) {
                        location = GpsMarker.Location.fromExifData(file)
                    }
                    if (mimeType?.startsWith("video") == true) {
                        val retriever = MediaMetadataRetriever()
                        try {
                            // Any failure while reading the video is logged and leaves duration
                            // null.
                            retriever.setDataSource(file.absolutePath)
                            val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            duration = time?.toLong()
                            if (gpsEnabled) {
                                location = service.storage.parseLocation(retriever)
                            }
                        } catch (e: Exception) {
                            service.log.warn("failed to extract duration", e)
                        } finally {
                            try {
                                retriever.release()
                            } catch (e: Exception) {
                            }
                        }
                    }
                    // The capture date is looked up only for a file that exists. Otherwise
                    // timestamp stays at the time this method started.
                    if (file.exists()) {
                        // Capture date: media store first, then the EXIF date, else the file's modification time
                        var dateCursor: Cursor? = null
                        var dateCaptured: Date? = null
                        try {
                            // Media store rows whose _data contains the file name are queried, and
                            // their date is used only when exactly one row matches.
                            dateCursor = contentResolver.query(MediaStore.Files.getContentUri("external"),
                                    arrayOf(MediaStore.Images.ImageColumns.DATE_TAKEN), "_data LIKE ?",
                                    arrayOf("%" + file.name + "%"), null)
                            if (dateCursor!!.count == 1) {
                                dateCursor.moveToFirst()
                                val dateTaken = dateCursor.getLong(dateCursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN))
                                if (dateTaken > 0) {
                                    dateCaptured = Date(dateTaken)
                                }
                            }
                            if (dateCaptured == null) {
                                // The EXIF DateTime string is parsed with
                                // FileUtils.exifDateFormat. A parse failure is logged, and
                                // modification time is used instead.
                                val attribute = ExifInterface(file.absolutePath).getAttribute(ExifInterface.TAG_DATETIME)
                                if (!TextUtils.isEmpty(attribute)) {
                                    dateCaptured = FileUtils.exifDateFormat.parse(attribute)
                                }
                            }
                        } catch (e: IOException) {
                            FileUtils.getLogger().warn("failed to get date captured", e)
                        } catch (e: ParseException) {
                            FileUtils.getLogger().warn("failed to get date captured", e)
                        } finally {
                            try {
                                FileUtils.closeAll(dateCursor)
                            } catch (e: IOException) {
                            }
                        }
                        timestamp = dateCaptured?.time ?: Date(file.lastModified()).time
                    }
                }
            }
            // The item is filled even when some values were not found, with defaults of size -1
            // and the current time.
            item.uri =  uri
            item.duration = duration
            item.size = size
            item.timestamp = timestamp
            item.location = location
            item.mimeType = mimeType
            return item
        }


        /**
         * Copies one item into a new app-owned file and returns its evidence. It throws ModelError
         * for an unsupported type, too little space, an already-imported file or a failed copy,
         * and the row and file are removed when the copy fails.
         */
        @Throws(ModelError::class)
        fun importUri(service: EvidenceImporterService, item: ImportItem):  Evidence {
            service.log.debug("importUri({})", item.uri)
            val gpsEnabled =  service.settings.isAutoGpsTagging
            val contentResolver = service.contentResolver

            // Only types listed in EvidenceManager.mimeExtensions can be stored.
            if (!EvidenceManager.mimeExtensions.containsKey(item.mimeType)) {
                service.log.warn("Cannot import file of mimetype: {} ", item.mimeType)
                throw ModelError(ModelError.ERROR_UNKNOWN, service.getString(R.string.error_import_wrong_type,item.mimeType))
            }
            val availableSpace = service.storage.internalDir.usableSpace
            // A 50,000,000-byte item needs at least 60,485,760 usable bytes. An item of unknown
            // size (-1) needs one byte less than MIN_FREE_SPACE.
            if (availableSpace < item.size + MIN_FREE_SPACE) {
                service.log.warn("Not enough space to import given file, usable space available: ~{}bytes", availableSpace)
                throw ModelError(ModelError.ERROR_IMPORT_TOO_LARGE, service.getString(R.string.error_import_too_large,item.uri))
            }
            val category = service.storage.categoryForMimeType(item.mimeType)
            val title = service.storage.buildTitle(category, item.timestamp)
            // Title and file name are both derived from the item's timestamp.
            val newFile= service.storage.createUniqueFile(item.timestamp,item.mimeType,"import_")

            // Skip files that were already imported (same size and name)
            var exists = false
            val hashed = newFile.absolutePath
            if (hashed != null && hashed.isNotEmpty()) {
                var originalName = File(hashed).name
                // Only the part of the generated name before its first hyphen is matched.
                if (originalName.contains("-")) {
                    originalName = originalName.split("-").first()
                }
                val selection = arrayOf(item.size.toString() + "", "%$originalName%")
                // A null cursor counts as no match, and use closes the cursor after counting.
                exists = service.mediaDb.contentResolver.query(EvidenceContract.CONTENT_URI, arrayOf("_id"), "file_size = ? AND media_location LIKE ?", selection, null)?.use { it.count > 0 } ?: false
            }
            if(exists){
                throw ModelError(ModelError.ERROR_ALREADY_IMPORTED, service.getString(R.string.error_import_already_imported, service.getString(R.string.evidence)))
            }
            // The row is inserted before any bytes are copied, which is why an IOException below
            // deletes it again.
            val evidence =
                    service.mediaDb.insertEvidence(category,title,newFile.absolutePath,item.mimeType!!,item.timestamp,item.duration,item.location, 2)
            var inputStream: InputStream? = null
            var outputStream: OutputStream? = null
            try {
                inputStream = contentResolver.openInputStream(item.uri!!)
                outputStream = BufferedOutputStream(FileOutputStream(newFile))
                val buffer = ByteArray(BUFFER_SIZE)
                var len: Int
                // This is the share of the 90 copy points earned so far. With 2 of 4 files
                // processed it is 45.
                val percentRemainingAccountedFor = (service.processedFiles.toDouble() / service.totalFiles) * 90
                service.log.debug("percent accounted for is {} mMetaDataProcessedCount={} mTotalFiles={}",percentRemainingAccountedFor,service.processedFiles,service.totalFiles)
                // read returns -1 at end of stream. A zero-length read writes nothing and the loop
                // continues.
                while (inputStream!!.read(buffer).also { len = it } >= 0) {
                    outputStream.write(buffer, 0, len)
                    if (item.size > 0) {
                        service.bytesRead += len.toLong()
                        // With 45 points available and half of totalSize read, this is 0.5 × 45 +
                        // 10 = 32.
                        val progress = ((service.bytesRead.toDouble() / service.totalSize) * percentRemainingAccountedFor + 10).toInt()
                        service.updateProgress(progress)
                    }
                }
                outputStream.flush()
                // The hash is computed after flushing, so it covers every byte written.
                service.mediaDb.computeHash(evidence, newFile)
                return evidence
            } catch (e: IOException) {

                // Both the row and the partial file are removed. A failure of either is only
                // logged, and the original error is rethrown.
                var failed = !evidence.delete(service.applicationContext)
                if(newFile.exists()){
                    failed = failed || !newFile.delete()
                }
                if (failed) {
                    service.log.warn("Failed to properly cleanup failed import")
                }
                throw ModelError(e)
            } finally {
                try {
                    // Closes the output stream before the input stream on every path, ignoring
                    // close errors.
                    FileUtils.closeAll(outputStream, inputStream)
                } catch (ignored: IOException) {
                }
            }
        }
    }
}
