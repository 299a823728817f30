package app.camera

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.ixlevik.R

import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.tellevel.android.mobile_camera.CaptureMode

/** this class takes care of the Camera-view Library interactions. */
open class CameraViewFragment(private val fragmentHandler: CameraFragmentHandler) :
    BaseCameraFragment() {

    override val layoutId: Int
        get() = R.layout._mobile_camera_cameraview_lib_view

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        // This view comes from layoutId, which super inflated into the placeholder. A
        // non-CameraView result throws.
        val camera = v.findViewById<View>(R.id.camera_view_library_view) as CameraView
        // Each onCreateView adds `cliente` once, and onDestroyView removes it before destroy, so a
        // recreated view does not gain extra listeners.
        camera.addCameraListener(cliente)
        camera.setVideoSize(PreviewSizeFilter(this))
        // Camera open and close follow this fragment's lifecycle.
        camera.setLifecycleOwner(this)

        cameraView = camera

        // The observers below are the CameraViewFragment branches of the R8-merged lambda classes
        // (CallbackAdapter, FlashObserver, MultiStateObserver, ListenerDispatcher,
        // FlashStateObserver, ObserverDispatcher), written back as the lambdas they were made from.
        cameraViewModel.cameraOpen.observe(requireActivity(), Observer<Boolean> { ready ->
            logger.info("camera ready signal observed: ready: $ready")
            // Settings are copied from the camera view only on a true signal and only while the
            // view exists.
            val camera = this.cameraView
            if (ready && camera != null) {
                cameraSettings.flash = camera.flash
                cameraSettings.facing = camera.facing
                cameraSettings.zoom = camera.zoom
            }
        })
        cameraViewModel.stopToggle.observe(requireActivity(), Observer<Boolean> { flashOn ->
            logger.debug("flash signal observed, on: $flashOn")
            val camera = this.cameraView
            if (camera != null) {
                // TORCH keeps the light on continuously rather than firing once per photo.
                camera.flash = if (flashOn) Flash.TORCH else Flash.OFF
                // The value is read back from the view, so the view model reflects what the
                // camera accepted.
                cameraViewModel.setFlashState(camera.flash)
            }
        })
        cameraViewModel.sizeLimitReached.observe(requireActivity(), Observer<Boolean> { recording ->
            logger.debug("recording signal observed, recording: $recording")
            val camera = this.cameraView
            if (camera != null) {
                if (recording) {
                    // The file is created before recording starts, and the size cap comes from the
                    // same storage.
                    val recordingFile = viewModel.resultSink.createOutputFile(CaptureMode.VIDEO)
                    camera.videoMaxSize = viewModel.resultSink.maxDurationMillis
                    // The cap is in bytes and is logged in decimal megabytes.
                    logger.info("max allowed video size: ${camera.videoMaxSize / 1E06F}mb")
                    camera.takeVideo(recordingFile)
                } else {
                    camera.stopVideo()
                }
            }
        })
        cameraViewModel.startToggle.observe(requireActivity(), Observer<Boolean> { useFront ->
            logger.info("flip camera signal observed, useFront: $useFront")
            val camera = this.cameraView
            if (camera != null) {
                camera.facing = if (useFront) Facing.FRONT else Facing.BACK
                // The facing is read back from the view, so the view model records what the
                // camera actually uses.
                cameraViewModel.changeCameraFacing(camera.facing)
            }
        })
        viewModel.messageData.observe(
            requireActivity(),
            Observer<String?> {
                // Any message counts as a signal: the state goes back to Idle only when no video
                // is being taken.
                val camera = this.cameraView
                if (camera != null && !camera.isTakingVideo) {
                    cameraViewModel.setRecordingState(RecordingState.Idle)
                }
            },
        )
        cameraViewModel.countdown.observe(requireActivity(), Observer<Int> { zoomPercent ->
            val camera = this.cameraView
            if (camera != null) {
                // The value is a percentage, so 45 gives a zoom of 0.45. Differences under one
                // percent step are ignored.
                val zoom = zoomPercent / 100.0f
                if (Math.abs(camera.zoom - zoom) >= 0.01) {
                    camera.zoom = zoom
                    cameraViewModel.setZoom(zoom)
                }
            }
        })

        return v
    }

    protected open var cameraView: CameraView? = null

    val cameraSettings: CameraSettings
        get() = cameraViewModel.cameraSettings

    /**
     * Requires the activity-scoped view model to be a CameraViewModel2. If another factory created
     * a plain CameraViewModel in this activity first, this cast throws.
     */
    private val cameraViewModel: CameraViewModel2 by
        lazy { viewModel as CameraViewModel2 }

    override fun createFactory(): ViewModelProvider.Factory =
        CameraViewModelFactory(fragmentHandler, requireActivity().getResources())

    /**
     * Nulled after destroy so the property never points at a view that has already been torn down.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        cameraView?.removeCameraListener(cliente)
        cameraView?.destroy()
        cameraView = null
    }

    private val cliente =
        object : CameraListener() {
            override fun onCameraOpened(options: CameraOptions) {
                cameraViewModel.onCameraOpened(options)
            }

            override fun onCameraClosed() {
                cameraViewModel.onCameraClosed()
            }

            override fun onCameraError(exception: CameraException) {
                cameraViewModel.onCameraError(exception)
            }

            override fun onVideoTaken(result: VideoResult) {
                cameraViewModel.onVideoTaken(result)
            }

            override fun onVideoRecordingStart() {
                cameraViewModel.onVideoRecordingStart()
            }

            override fun onVideoRecordingEnd() {
                cameraViewModel.onVideoRecordingEnd()
            }

            override fun onAutoFocusStart(point: PointF) {}

            override fun onAutoFocusEnd(success: Boolean, point: PointF) {}

            /**
             * Provides a callback whenever zoom levels change.
             *
             * @param newValue new zoom value
             * @param bounds the range of zooms
             * @param fingers finger points the zoom event was associated with
             */
            override fun onZoomChanged(newValue: Float, bounds: FloatArray, fingers: Array<out PointF>?) {
                // Only the new value is forwarded; bounds and fingers are ignored.
                cameraViewModel.onZoomChanged(newValue)
            }

            override fun onOrientationChanged(pos: Int) {
                cameraViewModel.onOrientationChanged(pos)
            }
        }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
