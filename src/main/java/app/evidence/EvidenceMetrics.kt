/*
 * Builds analytics property lists for captured or imported evidence and sends them to Analytics.
 * Both reporting methods start from the shared type, age and imported properties of
 * buildEvidenceMetrics and add their own. Each then tracks one event and increments a total
 * counter. Photo, video and audio evidence also increments a per-type counter.
 */
package app.evidence

import android.util.Size
import analytics.Analytics
import analytics.AnalyticsProperty
import app.capture.CaptureSource
import app.capture.Evidence
import app.capture.Evidence.MediaType
import app.capture.IntakeMode

object EvidenceMetrics {
/**
 * Returns a new mutable list so callers can append to it; e.g. evidence captured 7,200,000 ms ago
 * gives 7200 s, then 2000 after dividing by 3.6, so the age is 2.0.
 */
@JvmStatic
fun buildEvidenceMetrics(evidence: Evidence) = mutableListOf<AnalyticsProperty>().apply {
    add(AnalyticsProperty("Evidence Type", evidence.mediaType.capitalizedName))
    // age in hours, rounded to three decimals
    add(AnalyticsProperty("Evidence Age", Math.round((System.currentTimeMillis() - evidence.dateCaptured.time) / 1000L / 3.6f) / 1000.0))
    add(AnalyticsProperty("Imported", evidence.imported))
}

/**
 * JvmOverloads lets Java callers omit the trailing optionals; with their -1 and null defaults the
 * matching properties are left out or sent as zero.
 */
@JvmStatic
@JvmOverloads
fun addCapturedMetrics(
    analytics: Analytics,
    source: CaptureSource,
    evidence: Evidence,
    fileSize: Long,
    durationMs: Long = -1L,
    mutedDurationMs: Long = -1L,
    sizePx: Size? = null
) {
    buildEvidenceMetrics(evidence).apply {
        add(AnalyticsProperty("Source", source.label))
        // Integer division truncates, so 1,500 bytes is reported as 1 KB.
        add(AnalyticsProperty("File Size KB", fileSize / 1024))
        add(AnalyticsProperty("Content Type", evidence.contentType))

        // Skips the default -1 and zero, so only a positive duration is sent, in seconds.
        if (durationMs > 0L)
            add(AnalyticsProperty("Duration", durationMs / 1000.0))

        if (evidence.mediaType == Evidence.MediaType.AUDIO) {
            // Segments is always reported as 0, and an unset muted duration becomes 0.0.
            add(AnalyticsProperty("Segments", 0))
            add(AnalyticsProperty("Muted Duration", if (mutedDurationMs == -1L) 0.0 else mutedDurationMs / 1000.0))
        }

        if (sizePx != null) {
            val largeSize = Math.max(sizePx.width, sizePx.height)
            val smallSize = Math.min(sizePx.width, sizePx.height)
            add(AnalyticsProperty("Large Dimension", largeSize))
            add(AnalyticsProperty("Small Dimension", smallSize))
            // A square frame has equal width and height, so it counts as portrait.
            add(AnalyticsProperty("Video Orientation", if (sizePx.width > sizePx.height) "landscape" else "portrait"))
        }
    }.let { analytics.track("Evidence Captured", it) }

    analytics.incrementProperty("Evidence Captured", 1.0)

    // Media types other than these three get only the total counter.
    when (evidence.mediaType) {
        MediaType.PHOTO -> "Photos Captured"
        MediaType.VIDEO -> "Videos Captured"
        MediaType.AUDIO -> "Audio Files Captured"
        else -> null
    }?.let { name -> analytics.incrementProperty(name, 1.0) }
}

@JvmStatic
fun addImportedMetrics(analytics: Analytics, evidence: Evidence, method: IntakeMode, fileSize: Long) {
    buildEvidenceMetrics(evidence).apply {
        add(AnalyticsProperty("Content Type", evidence.contentType))
        add(AnalyticsProperty("Import Method", method.label))
        add(AnalyticsProperty("File Size KB", fileSize / 1024))

        if (evidence.mediaType in setOf(MediaType.AUDIO, MediaType.VIDEO))
            add(AnalyticsProperty("Duration", evidence.durationSeconds / 1000.0))
    }.let { analytics.track("Evidence Imported", it) }

    analytics.incrementProperty("Evidence Imported", 1.0)

    when (evidence.mediaType) {
        MediaType.PHOTO -> "Photos Imported"
        MediaType.VIDEO -> "Videos Imported"
        MediaType.AUDIO -> "Audio Files Imported"
        else -> null
    }?.let { name -> analytics.incrementProperty(name, 1.0) }
}
}
