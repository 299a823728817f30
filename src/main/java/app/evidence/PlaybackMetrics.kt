package app.evidence

import android.os.Bundle
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class PlaybackMetrics(var totalMs: Long, var playMs: Long) {
    constructor() : this(0L, 0L)

    private val log: Logger = LoggerFactory.getLogger("MediaPlayerMetrics")

    var pageResumeTimestamp = 0L
    var playStartTimestamp = 0L
    var pagePaused = true
    var playPaused = true

    /**
     * Accumulate the time spent playing into [playMs]
     *
     * @param now the current time in milliseconds
     */
    fun accumulatePlayTime(now: Long) {
        // A zero start time means play never began, so nothing is added. Setting playPaused keeps
        // a repeated call from counting the same span twice.
        if (!playPaused && playStartTimestamp > 0L) {
            playMs += now - playStartTimestamp
            playPaused = true
        }
    }

    /**
     * Pause [totalMs], and also [playMs] when [playPaused] is true
     */
    fun pauseTimers(playPaused: Boolean) {
        val nowMs = System.currentTimeMillis()

        // With a zero resume time only a log line is written, and totalMs is left unchanged.
        if (pageResumeTimestamp == 0L) {
            // the resume time was never set, so only warn
            log.warn("pageResumeTimestamp should not be zero. Call this class' onResume to ensure it gets initialized properly.")
        } else if (!pagePaused) {
            totalMs += nowMs - pageResumeTimestamp
            pagePaused = true
        }

        // This parameter hides the property. Passing false leaves play time running.
        if (playPaused)
            accumulatePlayTime(nowMs)
    }

    companion object Factory {
        private const val KEY_TOTAL_TIME_MS = "KEY_TOTAL_TIME_MS"
        private const val KEY_PLAY_TIME_MS = "KEY_PLAY_TIME_MS"

        /**
         * A null bundle or a missing key gives zero for that field.
         */
        @JvmStatic
        fun fromBundle(bundle: Bundle?) = PlaybackMetrics(
            bundle?.getLong(KEY_TOTAL_TIME_MS, 0L) ?: 0L,
            bundle?.getLong(KEY_PLAY_TIME_MS, 0L) ?: 0L
        )
    }
}
