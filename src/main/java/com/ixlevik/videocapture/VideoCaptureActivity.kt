/*
 * Runs video capture as a camera screen whose handler is the controller of a view model built by
 * an injected factory. onCreate injects dependencies and creates the view model before calling the
 * base onCreate. It then restores saved capture ids, sets the capture mode from the launching
 * intent and records an analytics event. onSaveInstanceState writes the controller's saved capture
 * ids under one bundle key, which onCreate reads back when the activity is recreated.
 */
package com.ixlevik.videocapture

import android.Manifest
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import app.camera.CameraFragmentHandler
import app.camera.CameraFragmentProvider
import app.capture.CaptureSource
import com.ixlevik.R
import dagger.android.AndroidInjection
import javax.inject.Inject
import app.videocapture.VideoCaptureViewModel
import app.videocapture.VideoCaptureViewModelFactory

class VideoCaptureActivity : CameraFragmentProvider() {

    companion object {
        /**
         * Bundle key shared by onSaveInstanceState and the restore step in onCreate.
         */
        private const val KEY_STATE_SAVED_CAPTURE_IDS = "id_array"
    }

    @Inject
    lateinit var videoCaptureViewModelFactory: VideoCaptureViewModelFactory

    lateinit var videoCaptureViewModel: VideoCaptureViewModel

    /**
     * Reads the lateinit view model, so it throws if used before onCreate assigns it.
     */
    override val handler: CameraFragmentHandler
        get() = videoCaptureViewModel.controller

    // Makes sure the denial message is shown and the activity finished only once.
    private var permissionErrorShown = false

    override fun onPermissionDenied(permission: String) {
        if (!permissionErrorShown) {
            permissionErrorShown = true
            // RECORD_AUDIO gets its own message; any other denied permission gets the camera
            // message.
            val message =
                if (permission == Manifest.permission.RECORD_AUDIO) {
                    getString(R.string.error_record_audio_permission_required)
                } else {
                    getString(R.string.error_camera_permission_required)
                }
            Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show()

            // We are immediately killing the activity.
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        AndroidInjection.inject(this)
        videoCaptureViewModel =
            ViewModelProvider(this, videoCaptureViewModelFactory).get(VideoCaptureViewModel::class.java)

        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            videoCaptureViewModel.restoreState(
                savedInstanceState.getLongArray(KEY_STATE_SAVED_CAPTURE_IDS) ?: longArrayOf()
            )
        }

        // The launching screen passes the capture source; the capture menu is the default.
        val captureSource = intent.getStringExtra("capture_source") ?: CaptureSource.CAPTURE_MENU.name
        // valueOf throws IllegalArgumentException when the extra names no CaptureSource constant.
        videoCaptureViewModel.controller.captureMode = CaptureSource.valueOf(captureSource)

        // Track that a video capture was started
        videoCaptureViewModel.analyticsApi.trackEvent("Capture Video")
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putLongArray(
            KEY_STATE_SAVED_CAPTURE_IDS,
            videoCaptureViewModel.controller.savedCaptureIds.toLongArray()
        )
    }
}
