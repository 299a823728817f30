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

import hd.a_2
import hd.d_2
import id.e_2
import id.f_2

import kotlin.math.roundToInt

internal class CameraViewModel2(fragmentHandler: CameraFragmentHandler, resources: Resources) :
    CameraViewModel(fragmentHandler, resources) {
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

    override fun onCountdownTick(seconds: Int) {
        _countdown.l(seconds)
    }

    /**
     * `== true` treats null as false, so the value passed is the negation of the current flag.
     */
    override fun startRecording() {
        _startToggle.k(!(_startToggle.d() == true))
    }

    override fun stopRecording() {
        _stopToggle.k(!(_stopToggle.d() == true))
    }

    /**
     * When the limit comes from storage and none is left, only the error message is sent. The
     * recording state and sizeLimitReached are left as they were.
     */
    override fun closeCamera(isStorageLimit: Boolean) {
        if (isStorageLimit) {
            if (resultSink.availableStorage() <= 0) {
                messageSource.k(resources.getString(R.string._mobile_camera_error_no_storage))
                return
            }
        }

        // A storage limit stops recording; any other close only pauses it.
        setRecordingState(
            when (isStorageLimit) {
                true -> RecordingState.Stopped
                false -> RecordingState.Paused
            }
        )
        _sizeLimitReached.k(isStorageLimit)
    }

    fun onZoomChanged(newValue: Float) {
        logger.x("zoom changed to $newValue")
        // Scales to 0–100. For example, 0.375 becomes 38, 1.2 is clamped to 100, and -0.1 to 0.
        val zoomTemp = newValue * 100
        val diffDimen = zoomTemp.roundToInt().coerceIn(0, 100)
        durationSource.k(diffDimen)

        // Removing and then re-posting means the timeout runs 3 s after the last zoom change, not
        // the first.
        handler.removeCallbacks(timeoutTask)
        readySource.k(true)
        handler.postDelayed(timeoutTask, 3000L)
    }

    fun onCameraOpened(options: d_2) {
        logger.x("onCameraOpened()")
        onCameraOptionsChanged(options)

        _cameraOpen.k(true)
    }

    fun changeCameraFacing(facing: e_2) {
        // Any facing other than BACK maps to FRONT. Same-value updates are skipped.
        val cameraFacing = if (facing == e_2.BACK) CameraFacing.REAR else CameraFacing.FRONT
        if (cameraFacing != modeSource.d()) {
            modeSource.k(cameraFacing)
        }
    }

    fun setFlashState(flash: f_2) {
        // Gated on pausedSource, which onCameraOptionsChanged fills with TORCH support.
        if (pausedSource.d() == true) {
            enabledSource.k(flash == f_2.TORCH)
        }
    }

    private fun onCameraOptionsChanged(options: d_2?) {
        // Null options, as passed on close, count as no torch support.
        val flashSupport = options?.c?.contains(f_2.TORCH) ?: false
        pausedSource.k(flashSupport)
        // Availability is computed once while UNKNOWN. A later open or close does not recompute
        // it.
        if (facingSource.d() == CameraAvailability.UNKNOWN && options != null) {
            val front = options.a().contains(e_2.FRONT)
            val back = options.a().contains(e_2.BACK)
            facingSource.k(
                if (front && back) CameraAvailability.FRONT_AND_REAR
                else if (front) CameraAvailability.FRONT_ONLY
                else if (back) CameraAvailability.REAR_ONLY else CameraAvailability.NONE
            )
        }
    }

    fun onCameraClosed() {
        logger.x("onCameraClosed()")
        setRecordingState(RecordingState.Idle)
        onCameraOptionsChanged(null)

        _cameraOpen.k(false)
    }

    fun onCameraError(exception: a_2) {
        logger.l("onCameraError()", exception)
        messageSource.k(exception.message)
    }

    fun onVideoTaken(result: VideoResult) {
        logger.n(
            "onVideoTaken, resolution: ${Resolution(result.a.o, result.a.p)} size: ${result.a().length().toFloat() / (1000f * 1000f)}"
        )
        val resolution = Resolution(width = result.a.o, height = result.a.p)
        resultSink.startRecording(
            captureMode = CaptureMode.VIDEO,
            file = result.a(),
            resolution = resolution,
        )
        capturedFiles.add(result.a())
        // A value of 1 takes the size-limit path and skips the idle orientation update below.
        if (result.c == 1) {
            logger.n("file ended because size limit reached")
            closeCamera(isStorageLimit = true)
        } else {
            setRecordingState(RecordingState.Idle)
            // Orientation changes during recording were held back by onOrientationChanged, so the
            // latest one is passed on here on return to idle.
            val thisOrientation = orientation
            val resumeOrientation = countSource.d()
            if (resumeOrientation == null || thisOrientation != resumeOrientation) {
                countSource.k(orientation)
            }
        }
    }

    fun onVideoRecordingStart() {
        logger.n("videoRecordingStart()")
        // The Recording state carries its start time in epoch milliseconds.
        stateMachine.k(RecordingState.Recording(System.currentTimeMillis()))
    }

    fun onVideoRecordingEnd() {
        logger.n("videoRecordingEnd()")
        // When the size limit was hit, closeCamera has already set the state, so it is not
        // overwritten with Paused.
        if (_sizeLimitReached.d() == true) {
            logger.n("video is likely ending due to file size limit")
        } else {
            setRecordingState(RecordingState.Paused)
        }
    }

    fun onOrientationChanged(surfaceRotation: Int) {
        logger.f("onOrientationChanged to: {} recording: {}", surfaceRotation, stateMachine.d())
        orientation = surfaceRotation

        val isIdle: Boolean =
            when (stateMachine.d()) {
                is RecordingState.Idle -> true
                else -> false
            }
        // the orientation is only passed on while idle
        if (!isIdle) {
            return
        }
        countSource.k(orientation)
    }

    fun setRecordingState(recordingState: RecordingState) {
        // Skips the call when the state is unchanged.
        if (stateMachine.d() != recordingState) {
            stateMachine.k(recordingState)
        }
    }
}
