/*
 * Appends upload analytics properties to a caller's list: the time spent uploading, based on the
 * upload queue's start timestamp, and the evidence file size in kilobytes.
 */
package app.upload

import analytics.Analytics
import analytics.AnalyticsProperty
import app.capture.Evidence
import com.ixlevik.EvidenceManager
import evidence.db.UploadQueueHelper

class UploadMetrics(
        val analytics: Analytics,
        private val uploadQueue: UploadQueueHelper,
        val evidenceManager: EvidenceManager
) {
    /**
     * Adds the time spent uploading, in seconds, to the analytics properties.
     */
    fun addUploadTime(
            analyticsProperties: MutableList<AnalyticsProperty>,
            ev: Evidence
    ) {
        // -1 marks that no start time was found, and the property is then skipped; only the first
        // matching row is read.
        var uploadStartTime: Long = -1
        uploadQueue.queryByMediaId(ev.contentId)?.use { cursor ->
            if (cursor.count > 0) {
                cursor.moveToFirst()
                uploadStartTime = cursor.getLong(cursor.getColumnIndex("date_upload_started"))
            }
        }

        if (uploadStartTime == -1L) return

        // Elapsed milliseconds become whole seconds, truncated; for example, 90,500 ms gives 90.
        val uploadTime = ((System.currentTimeMillis() - uploadStartTime) / 1000).toInt()
        analyticsProperties += AnalyticsProperty("Time Uploading", uploadTime)
    }
    
    /**
     * Divides by 1024 and truncates to Int; for example, 2,047 gives 1.
     */
    fun addFileSize(
            analyticsProperties: MutableList<AnalyticsProperty>,
            ev: Evidence
    ) = ev.fileSize.let { analyticsProperties +=
            AnalyticsProperty("File Size KB", (it / 1024.0).toInt()) }
}
