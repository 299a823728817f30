/*
 * Turns a finished video recording into a saved evidence item. Before recording, createOutputFile
 * stores the start time, optionally starts location updates and names a temp file. Afterwards,
 * startRecording reads that file's metadata, inserts an evidence record, reports metrics, starts
 * an async copy to the final file and keeps the new content id. Call createOutputFile first,
 * because startRecording reads the start time it sets. handleIntent passes the kept ids back in an
 * Intent.
 */
package app.videocapture

import android.content.Intent
import android.location.Location
import android.media.MediaMetadataRetriever
import android.os.AsyncTask
import android.os.Build
import android.util.Size
import analytics.Analytics
import app.camera.CameraFragmentHandler
import app.camera.FileRef
import app.camera.bytesAvailable
import app.camera.Resolution
import app.capture.CaptureSource
import app.capture.Evidence
import app.evidence.EvidenceMetrics
import com.tellevel.android.mobile_camera.CaptureMode
import com.ixlevik.EvidenceManager
import com.ixlevik.LocationTracker
import com.ixlevik.sdk.ApplicationSettings
import com.ixlevik.sdk.model.GpsMarker
import java.io.File
import javax.inject.Inject

class VideoCaptureController @Inject
constructor(
    private val evidenceManager: EvidenceManager,
    private val locationManager: LocationTracker,
    private val analyticsApi: Analytics,
    private val appSettings: ApplicationSettings,
    private val videoCaptureSettings: VideoCaptureSettings
) : CameraFragmentHandler {

    // Insertion-ordered and free of duplicates; filled by startRecording and by
    // VideoCaptureViewModel.restoreState.
    val savedCaptureIds: MutableSet<Long> = LinkedHashSet()

    var captureMode = CaptureSource.CAPTURE_MENU

    private val storageStats: FileRef = FileRef(evidenceManager.tempDir)

    // Stays -1 until createOutputFile runs, and no shown code resets it, so a later capture
    // without a new createOutputFile reuses the old value.
    private var startTimeMillis: Long = -1

    // Both lists hold the same three resolutions; the high-res list puts UHD_4K first. The
    // companion list object itself is returned, not a copy.
    override fun getSupportedResolutions(): MutableList<Resolution> {
        return if (videoCaptureSettings.isHighResEnabled()) {
            highResOptions
        } else {
            defaultOptions
        }
    }

    override val maxDurationMillis: Long
        get() {
        // Free storage capped per API level, minus a 20 MB reserve, never below zero.
        val maxBytes = (
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                CAMERA_MAX_BYTES_R
            } else {
                CAMERA_MAX_BYTES_PRE_R
            }).coerceAtMost(storageStats.bytesAvailable()
        ) - 20_000_000

        // Example: before API R with 1,000,000,000 bytes free, min(4,000,000,000, 1,000,000,000) -
        // 20,000,000 = 980,000,000; with 10,000,000 bytes free the result is negative and becomes
        // 0.
        return maxBytes.coerceAtLeast(0L)
    }

    // A null intent is skipped; ids go in the set's insertion order.
    override fun handleIntent(intent: Intent?) {
        intent?.putExtra(
            "capture_ids",
            savedCaptureIds.toLongArray()
        )
    }

    override fun startRecording(
        mode: CaptureMode,
        outputFile: File,
        resolution: Resolution
    ) {
        val location: Location? =
            if (appSettings.isAutoGpsTagging) locationManager.location else null
        val source = captureMode
        val captureStart = startTimeMillis
        val dimensions = Size(resolution.width, resolution.height)

        var evidence: Evidence? = null

        // A missing or empty file only logs a warning, creates no evidence and adds no id.
        if (outputFile.exists() && outputFile.length() != 0L) {
            val fileSize = outputFile.length()

            val gpsLocation = location?.let {
                GpsMarker.Location.fromAndroidLocation(it)
            }

            val mediaType = Evidence.MediaType.VIDEO
            val mimeType = "video/mp4"
            val retriever = MediaMetadataRetriever()
            retriever.setDataSource(outputFile.absolutePath)

            // When the manager's tagging setting is on, a location read from the file's metadata
            // wins, with the device location as fallback; that fallback is null when appSettings
            // turns tagging off.
            val actualLocation = if (evidenceManager.settings.isAutoGpsTagging) {
                evidenceManager.parseLocation(retriever) ?: gpsLocation
            } else {
                gpsLocation
            }

            // Duration in milliseconds, or -1 when the metadata has none.
            val extractedDuration =
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                    ?.toLong() ?: -1
            retriever.release()

            // use start of capture time as creation time if possible.
            var creationTime = if (captureStart > 0) {
                captureStart
            } else {
                System.currentTimeMillis() - extractedDuration
            }

            val destFile: File =
                evidenceManager.createUniqueFile(creationTime, mimeType, null)
            val title = evidenceManager.buildTitle(mediaType, creationTime)
            // Non-positive durations are stored as null.
            evidence = evidenceManager.repository.insertEvidence(
                mediaType,
                title,
                destFile.absolutePath,
                mimeType,
                creationTime,
                if (extractedDuration > 0) extractedDuration else null,
                actualLocation,
                1
            )

            EvidenceMetrics.addCapturedMetrics(
                analyticsApi,
                source,
                evidence,
                fileSize,
                extractedDuration,
                -1,
                dimensions
            )

            // The copy from the temp file to destFile runs on the AsyncTask thread pool, so this
            // method returns before the copy finishes.
            val task: EvidenceManager.ImportVideoTask = EvidenceManager.ImportVideoTask(
                evidenceManager.context,
                evidenceManager.repository
            )
            @Suppress("DEPRECATION") task.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                EvidenceManager.ImportRequest().apply {
                    mediaId = evidence!!.contentId
                    sourceFile = outputFile
                    this.destFile = destFile
                    mediaUri = null
                })
        } else {
            EvidenceManager.log.warn("No usable video file.")
        }

        // Only a created evidence item adds its id.
        evidence?.let { savedCaptureIds.add(it.contentId) }
    }

    override fun createOutputFile(mode: CaptureMode): File {
        // Set before recording so startRecording can use it as the creation time.
        startTimeMillis = System.currentTimeMillis()
        if (appSettings.isAutoGpsTagging) {
            locationManager.requestLocationUpdates()
        }

        val type = evidenceManager.categoryForMimeType("video/mp4")
        // The name is the category's lower-case name, a dash, a second timestamp and the mp4
        // extension; that timestamp can differ slightly from startTimeMillis.
        return File(
            evidenceManager.tempDir,
            type.lowerCaseName + "-" + System.currentTimeMillis() + "." + EvidenceManager.mimeExtensions.get(
                "video/mp4"
            )
        )
    }

    companion object {
        private const val CAMERA_MAX_BYTES_R = 10_000_000_000L
        private const val CAMERA_MAX_BYTES_PRE_R = 4_000_000_000L

        private val defaultOptions = mutableListOf(
            Resolution.FULL_HD,
            Resolution.HD,
            Resolution.UHD_4K
        )

        private val highResOptions = mutableListOf(
            Resolution.UHD_4K,
            Resolution.FULL_HD,
            Resolution.HD
        )
    }
}
