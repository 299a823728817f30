/*
 * Plays one stored evidence video full screen and reports how long it was watched. onCreate reads
 * the evidence id, aspect ratio, start position and play flag from the launching intent, lets
 * saved instance state replace position and flag, then builds a file-backed player and binds it to
 * the view. The player listener and the lifecycle callbacks all update one PlaybackMetrics object,
 * which splits time on screen into playing and stopped spans. onSaveInstanceState stores position,
 * play flag and both timer totals, and onDestroy reports the totals only when the activity is
 * finishing. finishWithResult returns the current position and play flag to the caller.
 */
package com.ixlevik.activity

import app.activity.BaseActivity
import analytics.Analytics
import analytics.AnalyticsProperty
import android.app.Activity
import android.content.Intent
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Bundle
import android.view.WindowManager
import app.camera.CallbackAdapter
import app.capture.Evidence
import app.capture.EvidenceRepository
import com.ixlevik.R
import dagger.android.AndroidInjection
import databinding.FullscreenVideoPlaybackBinding
import app.evidence.EvidenceMetrics
import app.evidence.PlaybackMetrics
import java.util.Date
import javax.inject.Inject
import kotlin.math.roundToLong
import org.slf4j.LoggerFactory
import media.FileVideoPlayer
import media.player.VideoPlayer
import app.ui.AlertDialogFragment

class VideoViewActivity : BaseActivity() {
    private val log = LoggerFactory.getLogger("VideoViewActivity")
    @Inject lateinit var evidenceRepository: EvidenceRepository
    @Inject lateinit var analytics: Analytics

    lateinit var binding: FullscreenVideoPlaybackBinding

    private lateinit var videoPlayer: VideoPlayer
    private lateinit var mediaPlayerMetrics: PlaybackMetrics
    /**
     * Pending play flag: loaded from the intent or saved state, copied from the player in onPause,
     * and cleared in onResume once it has been applied.
     */
    var playWhenReady = false
    private lateinit var evidence: Evidence

    companion object {
        const val EXTRA_EVIDENCE_ID = "EXTRA_EVIDENCE_ID"
        const val EXTRA_ASPECT_RATIO = "EXTRA_ASPECT_RATIO"
        const val EXTRA_MEDIA_POSITION_MS = "EXTRA_MEDIA_POSITION_MS"
        const val EXTRA_PLAY_WHEN_READY = "EXTRA_PLAY_WHEN_READY"

        const val KEY_TOTAL_TIME_MS = "KEY_TOTAL_TIME_MS"
        const val KEY_PLAY_TIME_MS = "KEY_PLAY_TIME_MS"
    }

    private val playerListener = object : VideoPlayer.VideoPlayerListener {
        override fun onProgress(position: Int, duration: Int) {
        }

        // When the player is ready, play time starts at now; on any other state, the time since
        // that start is added to the play total.
        override fun onStateChanged(newState: VideoPlayer.PlayerState, stuttered: Boolean) {
            val now = System.currentTimeMillis()
            if (videoPlayer.isReadyToPlay) {
                mediaPlayerMetrics.playStartTimestamp = now
                mediaPlayerMetrics.playPaused = false
            } else {
                mediaPlayerMetrics.accumulatePlayTime(now)
            }
        }

        override fun onError(e: VideoPlayer.VideoPlayerException) {
            // A dialog appears only when the exception has a message.
            e.message?.also { message ->
                AlertDialogFragment.newInstance(getString(R.string.error), message).show(supportFragmentManager, "errorDialog")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the repository and analytics fields are set
        // before they are used below.
        AndroidInjection.inject(this)
        super.onCreate(savedInstanceState)

        // Full screen activity
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)

        binding = FullscreenVideoPlaybackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Get Intent extras
        val evidenceId = intent.getLongExtra(EXTRA_EVIDENCE_ID, -1L)
        val ratio = intent.getFloatExtra(EXTRA_ASPECT_RATIO, 16f/9f)
        // Declared var because saved state may replace it below.
        var mediaPosMs = intent.getIntExtra(EXTRA_MEDIA_POSITION_MS, 0)
        val playWhenReadyExtra = intent.getBooleanExtra(EXTRA_PLAY_WHEN_READY, false)

        mediaPlayerMetrics = PlaybackMetrics.fromBundle(savedInstanceState)

        // Get saved values
        mediaPosMs = savedInstanceState?.getInt(EXTRA_MEDIA_POSITION_MS, mediaPosMs) ?: mediaPosMs
        playWhenReady = savedInstanceState?.getBoolean(EXTRA_PLAY_WHEN_READY, playWhenReadyExtra) ?: playWhenReadyExtra

        // Create the video player
        evidence = evidenceRepository.getEvidence(evidenceId, true)!!
        val videoUri = Uri.fromFile(evidence.file)
        videoPlayer = FileVideoPlayer(this, videoUri, evidence.durationSeconds).apply {
            binding.videoPlayerView.videoSurface?.holder?.setFormat(PixelFormat.RGBA_8888)
            addListener(playerListener)
        }
        binding.videoPlayerView.apply {
            setFullScreenButtonListener(CallbackAdapter(this@VideoViewActivity))
            setRatio(ratio)
            bindPlayer(videoPlayer)
        }
        // The seek happens after the view is bound, so the restored position is applied to the
        // bound player.
        videoPlayer.seekTo(mediaPosMs)

        analytics.trackScreen("Full-screen Video")
    }

    override fun onDestroy() {
        super.onDestroy()
        videoPlayer.destroy()
        binding.videoPlayerView.setFullScreenButtonListener(null)

        // isFinishing is false on a configuration change, so recreation sends no report and the
        // timers go into the saved state instead.
        if (isFinishing) {
            val totalTimeSec = mediaPlayerMetrics.totalMs / 1_000.0
            val playTimeSec = mediaPlayerMetrics.playMs / 1_000.0
            // Stopped time is total minus play time, for example totalMs 30000 and playMs 18000
            // give 12.0 s stopped.
            val stoppedTimeSec = (mediaPlayerMetrics.totalMs - mediaPlayerMetrics.playMs) / 1_000.0
            val durationSec = evidence.durationSeconds / 1_000.0

            when {
                playTimeSec < 0.0 || stoppedTimeSec < 0.0 -> log.warn("Play or stopped time < 0, play time: $playTimeSec stopped time: $stoppedTimeSec")
            }

            if (playTimeSec > 0.0) {
                // Rounded to whole seconds before being added to the running property, for example
                // 18.6 becomes 19.0.
                val playTimeInSeconds = playTimeSec.roundToLong().toDouble()
                analytics.incrementProperty("Total Video Play Time", playTimeInSeconds)
                analytics.setPeopleProperties(listOf(AnalyticsProperty("Last Play Date", Date())))
            }

            // The cast requires buildEvidenceMetrics to return an ArrayList at runtime; any other
            // list type throws ClassCastException here.
            val metrics = EvidenceMetrics.buildEvidenceMetrics(evidence) as ArrayList<AnalyticsProperty>
            metrics.add(AnalyticsProperty("Duration", durationSec))
            metrics.add(AnalyticsProperty("Full-screen Stopped Time", stoppedTimeSec))
            metrics.add(AnalyticsProperty("Full-screen Playing Time", playTimeSec))
            metrics.add(AnalyticsProperty("Full-screen Total Time", totalTimeSec))
            analytics.track("Full-screen Video Reviewed", metrics)
        }

        // Flush runs on every destroy, including ones that send no report.
        analytics.flush()
    }

    override fun onPause() {
        super.onPause()
        // Remembers whether the player was set to play, stops it, and pauses the timers, telling
        // them whether play time was running.
        playWhenReady = videoPlayer.playWhenReady
        videoPlayer.playWhenReady = false
        mediaPlayerMetrics.pauseTimers(playWhenReady)
    }

    override fun onResume() {
        super.onResume()
        // Playback restarts only if it was on at pause or on restore, and clearing the flag lets
        // the next onPause read the state from the player again.
        if (playWhenReady) {
            videoPlayer.playWhenReady = true
            playWhenReady = false
        }
        mediaPlayerMetrics.pageResumeTimestamp = System.currentTimeMillis()
        mediaPlayerMetrics.pagePaused = false
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // onSaveInstanceState can run after onPause has already turned the player flag off, so the
        // pending flag also counts as playing.
        val playing = (playWhenReady || videoPlayer.playWhenReady)
        mediaPlayerMetrics.pauseTimers(playing)
        outState.putLong(KEY_TOTAL_TIME_MS, mediaPlayerMetrics.totalMs)
        outState.putLong(KEY_PLAY_TIME_MS, mediaPlayerMetrics.playMs)
        outState.putBoolean(EXTRA_PLAY_WHEN_READY, playing)
        outState.putInt(EXTRA_MEDIA_POSITION_MS, videoPlayer.currentPosition)
    }

    /**
     * Back press returns the position and play flag as a result instead of a plain finish.
     */
    override fun onBackPressed() = finishWithResult()

    fun finishWithResult() {
        val data = Intent()
        data.putExtra(EXTRA_MEDIA_POSITION_MS, videoPlayer.currentPosition)
        data.putExtra(EXTRA_PLAY_WHEN_READY, videoPlayer.playWhenReady)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
