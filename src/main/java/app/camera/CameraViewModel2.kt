/*
 * Turns CameraView library callbacks into the LiveData state the camera screens observe. Camera
 * open and close update torch support, the one-time front/rear availability and [cameraOpen];
 * recording callbacks move the recording state between Recording, Paused, Idle and Stopped; zoom
 * changes become a 0–100 value plus a timed ready flag. Start and stop requests are boolean
 * toggles the fragment observes. Device orientation is held in [orientation] and passed on only
 * while idle, with the latest value sent after each finished video.
 */
package app.camera

import android.content.res.Resources
import android.view.Surface

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tellevel.android.mobile_camera.CameraAvailability
import com.tellevel.android.mobile_camera.CameraFacing
import com.tellevel.android.mobile_camera.CaptureMode
import com.ixlevik.R
import com.otaliastudios.cameraview.VideoResult

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash

import kotlin.math.roundToInt

class CameraViewModel2(fragmentHandler: CameraFragmentHandler, resources: Resources) :
    CameraViewModel(fragmentHandler, resources) {
    /**
     * Updated on every orientation callback, even while recording, so onVideoTaken can pass it on
     * later.
     */
    var orientation = Surface.ROTATION_0

    private val _sizeLimitReached = MutableLiveData(false)
    val sizeLimitReached: LiveData<Boolean> = _sizeLimitReached

    private val _stopToggle = MutableLiveData(false)
    val stopToggle: LiveData<Boolean> = _stopToggle

    private val _startToggle = MutableLiveData(false)
    val startToggle: LiveData<Boolean> = _startToggle

    private val _cameraOpen = MutableLiveData(false)
    val cameraOpen: LiveData<Boolean> = _cameraOpen

    private val _countdown = MutableLiveData(0)
    val countdown: LiveData<Int> = _countdown

    /** The flash, facing and zoom last used, kept across the fragment's views. */
    val cameraSettings = CameraSettings()

    fun setZoom(zoom: Float) {
        cameraSettings.zoom = zoom
    }

    /**
     * postValue may be called from any thread; values posted before the main thread dispatches
     * collapse into the last one.
     */
    override fun onCountdownTick(seconds: Int) {
        _countdown.postValue(seconds)
    }

    /**
     * Each call flips the value, null counting as false: false becomes true, the next call false
     * again.
     */
    override fun startRecording() {
        _startToggle.value = !(_startToggle.value == true)
    }

    override fun stopRecording() {
        _stopToggle.value = !(_stopToggle.value == true)
    }

    /**
     * With a storage limit and a maxDurationMillis of zero or less, only the no-storage message is
     * set. Otherwise a storage limit leads to Stopped and any other close to Paused, and the flag
     * is set to match, so a normal close clears an earlier limit.
     */
    override fun closeCamera(isStorageLimit: Boolean) {
        if (isStorageLimit) {
            if (resultSink.maxDurationMillis <= 0) {
                messageSource.setValue(resources.getString(R.string._mobile_camera_error_no_storage))
                return
            }
        }

        setRecordingState(
            when (isStorageLimit) {
                true -> RecordingState.Stopped
                false -> RecordingState.Paused
            }
        )
        _sizeLimitReached.value = isStorageLimit
    }

    fun onZoomChanged(newValue: Float) {
        logger.debug("zoom changed to $newValue")
        // Example: 0.347 becomes 34.7 and rounds to 35; 1.2 gives 120, clamped to 100; negative
        // values become 0.
        val zoomTemp = newValue * 100
        val diffDimen = zoomTemp.roundToInt().coerceIn(0, 100)
        durationSource.value = diffDimen

        // Cancelling before reposting restarts the 3000 ms delay on each change instead of
        // stacking tasks.
        handler.removeCallbacks(timeoutTask)
        readySource.value = true
        handler.postDelayed(timeoutTask, 3000L)
    }

    fun onCameraOpened(options: CameraOptions) {
        logger.debug("onCameraOpened()")
        onCameraOptionsChanged(options)

        _cameraOpen.value = true
    }

    fun changeCameraFacing(facing: Facing) {
        // Any facing other than BACK maps to FRONT, and the value is written only when it changes.
        val cameraFacing = if (facing == Facing.BACK) CameraFacing.REAR else CameraFacing.FRONT
        if (cameraFacing != modeSource.value) {
            modeSource.value = cameraFacing
        }
    }

    fun setFlashState(flash: Flash) {
        // Applies only once the current camera is known to support torch; enabled is true only for
        // TORCH.
        if (pausedSource.value == true) {
            enabledSource.value = flash == Flash.TORCH
        }
    }

    private fun onCameraOptionsChanged(options: CameraOptions?) {
        // Null options, as passed on close, mean no torch support.
        val flashSupport = options?.supportedFlash?.contains(Flash.TORCH) ?: false
        pausedSource.value = flashSupport
        // Availability is worked out once, while still UNKNOWN; later opens keep it. Example:
        // front and back both listed give FRONT_AND_REAR.
        if (facingSource.value == CameraAvailability.UNKNOWN && options != null) {
            val front = options.supportedFacing.contains(Facing.FRONT)
            val back = options.supportedFacing.contains(Facing.BACK)
            facingSource.setValue(
                if (front && back) CameraAvailability.FRONT_AND_REAR
                else if (front) CameraAvailability.FRONT_ONLY
                else if (back) CameraAvailability.REAR_ONLY else CameraAvailability.NONE
            )
        }
    }

    fun onCameraClosed() {
        logger.debug("onCameraClosed()")
        setRecordingState(RecordingState.Idle)
        onCameraOptionsChanged(null)

        _cameraOpen.value = false
    }

    fun onCameraError(exception: CameraException) {
        logger.error("onCameraError()", exception)
        messageSource.value = exception.message
    }

    fun onVideoTaken(result: VideoResult) {
        logger.info(
            "onVideoTaken, resolution: ${Resolution(result.size.width, result.size.height)} size: ${result.file.length().toFloat() / (1000f * 1000f)}"
        )
        val resolution = Resolution(width = result.size.width, height = result.size.height)
        resultSink.startRecording(
            captureMode = CaptureMode.VIDEO,
            outputFile = result.file,
            resolution = resolution,
        )
        capturedFiles.add(result.file)
        // This branch is logged as a size-limit stop; closeCamera then picks Stopped or the
        // no-storage message.
        if (result.terminationReason == 1) {
            logger.info("file ended because size limit reached")
            closeCamera(isStorageLimit = true)
        } else {
            setRecordingState(RecordingState.Idle)
            // Orientation changes during recording were only stored, so the latest one is passed
            // on now if it differs or none was set.
            val thisOrientation = orientation
            val resumeOrientation = countSource.value
            if (resumeOrientation == null || thisOrientation != resumeOrientation) {
                countSource.value = orientation
            }
        }
    }

    fun onVideoRecordingStart() {
        logger.info("videoRecordingStart()")
        stateMachine.value = RecordingState.Recording(System.currentTimeMillis())
    }

    fun onVideoRecordingEnd() {
        logger.info("videoRecordingEnd()")
        // When the size limit was hit, the state is left to closeCamera instead of becoming
        // Paused.
        if (_sizeLimitReached.value == true) {
            logger.info("video is likely ending due to file size limit")
        } else {
            setRecordingState(RecordingState.Paused)
        }
    }

    fun onOrientationChanged(surfaceRotation: Int) {
        logger.debug("onOrientationChanged to: {} recording: {}", surfaceRotation, stateMachine.value)
        orientation = surfaceRotation

        val isIdle: Boolean =
            when (stateMachine.value) {
                is RecordingState.Idle -> true
                else -> false
            }
        // the orientation is only passed on while idle
        if (!isIdle) {
            return
        }
        countSource.value = orientation
    }

    fun setRecordingState(recordingState: RecordingState) {
        // Skips the write when equal, so observers are not notified of a repeated state.
        if (stateMachine.value != recordingState) {
            stateMachine.value = recordingState
        }
    }
}
