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

import hd.a_2
import hd.b_2
import hd.d_2

/** this class takes care of the Camera-view Library interactions. */
internal open class CameraViewFragment(private val fragmentHandler: CameraFragmentHandler) :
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
        camera.G.add(cliente)
        camera.setVideoSize(VideoSizeSelector(this))
        // Camera open and close follow this fragment's lifecycle.
        camera.setLifecycleOwner(this)

        cameraView = camera

        cameraViewModel.cameraOpen.e(requireActivity(), CallbackAdapter(this))
        cameraViewModel.stopToggle.e(requireActivity(), FlashObserver(this))
        cameraViewModel.sizeLimitReached.e(requireActivity(), MultiStateObserver(this))
        cameraViewModel.startToggle.e(requireActivity(), ListenerDispatcher(this))
        viewModel.messageData.e(
            requireActivity(),
            FlashStateObserver(this),
        )
        cameraViewModel.countdown.e(requireActivity(), ObserverDispatcher(this))

        return v
    }

    protected open var cameraView: CameraView? = null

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
        cameraView?.G?.remove(cliente)
        cameraView?.destroy()
        cameraView = null
    }

    private val cliente =
        object : b_2() {
            override fun e(options: d_2) {
                cameraViewModel.onCameraOpened(options)
            }

            override fun c() {
                cameraViewModel.onCameraClosed()
            }

            override fun d(exception: a_2) {
                cameraViewModel.onCameraError(exception)
            }

            override fun i(result: VideoResult) {
                cameraViewModel.onVideoTaken(result)
            }

            override fun h() {
                cameraViewModel.onVideoRecordingStart()
            }

            override fun g() {
                cameraViewModel.onVideoRecordingEnd()
            }

            override fun b(point: PointF) {}

            override fun a(success: Boolean, point: PointF) {}

            /**
             * Provides a callback whenever zoom levels change.
             *
             * @param newValue new zoom value
             * @param bounds the range of zooms
             * @param fingers finger points the zoom event was associated with
             */
            override fun j(newValue: Float, bounds: FloatArray, fingers: Array<PointF>) {
                // Only the new value is forwarded; bounds and fingers are ignored.
                cameraViewModel.onZoomChanged(newValue)
            }

            override fun f(pos: Int) {
                cameraViewModel.onOrientationChanged(pos)
            }
        }

    companion object {
        private const val DEFAULT_VALUE = 0
    }
}
