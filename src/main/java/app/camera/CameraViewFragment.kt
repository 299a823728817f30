/*
 * Binds a CameraView from the camera library into the base camera screen: after the base class
 * builds the layout, it finds the CameraView inside the nested layout, registers one listener that
 * forwards camera events to [CameraViewModel2], and observes that model's streams for the life of
 * the view. The factory makes the activity's model a [CameraViewModel2], which the lazy cast
 * depends on. When the view is destroyed the listener is removed and the camera released.
 */
package app.camera

import android.graphics.PointF
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.ixlevik.R

import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.VideoResult

import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions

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
        // Must run first: super inflates this class's layoutId into the placeholder, which is
        // where the CameraView below lives; a missing or differently typed view throws here.
        val v = super.onCreateView(inflater, container, savedInstanceState)
        val camera = v.findViewById<View>(R.id.camera_view_library_view) as CameraView
        camera.addCameraListener(cliente)
        camera.setVideoSize(PreviewSizeFilter(this))
        // Ties camera opening and closing to this fragment's lifecycle rather than the view's.
        camera.setLifecycleOwner(this)

        cameraView = camera

        // These observers use viewLifecycleOwner, so they end with this view, unlike the base
        // class's activity-scoped ones.
        cameraViewModel.cameraOpen.observe(viewLifecycleOwner, CallbackAdapter(this))
        cameraViewModel.stopToggle.observe(viewLifecycleOwner, FlashObserver(this))
        cameraViewModel.sizeLimitReached.observe(viewLifecycleOwner, MultiStateObserver(this))
        cameraViewModel.startToggle.observe(viewLifecycleOwner, ListenerDispatcher(this))
        viewModel.messageData.observe(
            viewLifecycleOwner,
            FlashStateObserver(this),
        )
        cameraViewModel.countdown.observe(viewLifecycleOwner, ObserverDispatcher(this))

        return v
    }

    /**
     * Null outside the view's lifetime; callers reach it only through safe calls.
     */
    protected open var cameraView: CameraView? = null

    val cameraSettings: CameraSettings
        get() = cameraViewModel.cameraSettings

    /**
     * Cast on first use; throws ClassCastException if the activity already holds a model of
     * another CameraViewModel type.
     */
    private val cameraViewModel: CameraViewModel2 by
        lazy { viewModel as CameraViewModel2 }

    override fun createFactory(): ViewModelProvider.Factory =
        CameraViewModelFactory(fragmentHandler, requireActivity().getResources())

    override fun onDestroyView() {
        super.onDestroyView()
        // Removal needs the same instance that was added, which is why the listener is kept in a
        // field.
        cameraView?.removeCameraListener(cliente)
        cameraView?.destroy()
        cameraView = null
    }

    /**
     * Initialized at construction, so it exists before onCreateView adds it; the autofocus
     * callbacks do nothing.
     */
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
