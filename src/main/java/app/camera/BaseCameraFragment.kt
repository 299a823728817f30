/*
 * Builds the shared camera screen: it inflates one common layout, finds its controls and zoom
 * views, nests the subclass's [layoutId] layout in the placeholder, and wires clicks and the zoom
 * slider to an activity-scoped view model made through [createFactory]. It then stores the views
 * in [binding] and subscribes observers to the model's LiveData streams. Back presses go to the
 * model's finishCapture, and [rotateView] turns a view to follow orientation the short way round.
 */
package app.camera

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.ViewModelProvider

import app.camera.databinding.CameraControlsBinding
import app.camera.databinding.CameraViewBinding

import com.ixlevik.R


/** Base implementation of the CameraFragment */
abstract class BaseCameraFragment : Fragment() {

    val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("CameraFragment")

    protected abstract val layoutId: Int

    /**
     * Assigned near the end of onCreateView, before the observers are registered; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    protected lateinit var binding: CameraViewBinding

    /**
     * Used only when the activity has no such model yet, on first access to [viewModel].
     */
    protected abstract fun createFactory(): ViewModelProvider.Factory

    /**
     * Scoped to the activity, so the model outlives this fragment's views and is shared with other
     * fragments of that activity; the first access needs the fragment attached.
     */
    protected val viewModel: CameraViewModel by activityViewModels<CameraViewModel> { this.createFactory() }

    /**
     * Maps pos 90 to 270 and 270 to 90, keeps other values, then rotates by a relative amount of
     * at most half a turn. Example: from rotation 0 to pos 90 the target is 270, a gap over 180,
     * so it turns by -90; from 270 to pos 0 the gap is -270, so it turns by +90.
     */
    fun rotateView(view: View, pos: Int) {
        val finalRotation =
            when (pos) {
                90 -> 270F
                270 -> 90F
                else -> pos.toFloat()
            }
        val rotateBy =
            when {
                // turn a quarter the other way instead of more than half a turn
                Math.abs(finalRotation - view.rotation) > 180F ->
                    if (finalRotation - view.rotation < 0) 90f else -90f
                else -> finalRotation - view.rotation
            }

        logger.debug(
            "curr rotation: ${view.rotation} to pos:$pos will use finalRotation: $finalRotation rotateBy: $rotateBy"
        )
        view
            .animate()
            .rotationBy(rotateBy)
            .withEndAction(ViewRotationTask(view, finalRotation))
            .start()
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Registered with this fragment as owner, so the callback is dropped when the fragment is
        // destroyed; while registered it takes back presses instead of the default handling.
        requireActivity()
            .onBackPressedDispatcher
            .addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        viewModel.finishCapture()
                    }
                },
            )
    }

    /** Finds a required child of [root], throwing if the layout does not contain it. */
    private fun <T : View> findRequiredView(root: View, id: Int): T =
        androidx.viewbinding.ViewBindings.findChildViewById<T>(root, id)
            ?: throw NullPointerException(
                "Missing required view with ID: ".plus(root.resources.getResourceName(id))
            )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val resView = inflater.inflate(R.layout._mobile_camera_video_layout, null, false)
        // Each lookup throws NullPointerException naming the resource if the shared layout lacks
        // that ID.
        val placeholder: FrameLayout = findRequiredView(resView, R.id.camera_placeholder)
        val controls =
            CameraControlsBinding.bind(findRequiredView(resView, R.id.capture_controls))
        // Throws ClassCastException if the shared layout's root is not a ConstraintLayout.
        val cliView = resView as ConstraintLayout

        val recordButton = controls.captureBtn
        val flipCameraButton = controls.flipCameraButton
        val flashButton = controls.flashButton
        val cancelOrViewButton = controls.viewOrCancelButton

        val zoomOutButton: ImageView = findRequiredView(resView, R.id.less_zoom)
        val zoomInButton: ImageView = findRequiredView(resView, R.id.more_zoom)
        val zoomControlWrapper: LinearLayout = findRequiredView(resView, R.id.zoom_control_wrapper)
        val zoomSlider: AppCompatSeekBar = findRequiredView(resView, R.id.zoom_slider)

        // Attaches the subclass layout to the placeholder, so subclasses can find their views in
        // the returned root after calling super.
        layoutInflater.inflate(layoutId, placeholder)
        recordButton.setOnClickListener(ClickDispatcher4(this))
        recordButton.showRecordingWhileSelected = true

        flipCameraButton.setOnClickListener(ClickDispatcher3(this))

        flashButton.setOnClickListener(ClickHandler(this))

        cancelOrViewButton.setOnClickListener(ClickDispatcher(this))

        zoomSlider.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Only drags by the user are forwarded, so progress set in code does not call
                    // back into the view model.
                    if (fromUser) {
                        viewModel.onCountdownTick(progress)
                    }
                }

                // Holding the slider cancels the pending timeoutTask; releasing it reposts the
                // task to run after 3000 ms.
                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    with(viewModel) { handler.removeCallbacks(timeoutTask) }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    with(viewModel) {
                        handler.postDelayed(timeoutTask, 3000L)
                    }
                }
            },
        )

        zoomControlWrapper.setOnClickListener(ClickDispatcher2(this))

        binding =
            CameraViewBinding(
                root = cliView,
                cameraPlaceholderWrapper = placeholder,
                controls = controls,
                rootLayout = cliView,
                lessZoom = zoomOutButton,
                moreZoom = zoomInButton,
                zoomControlWrapper = zoomControlWrapper,
                zoomSlider = zoomSlider,
            )
        // These observers use the activity as owner, so they stay registered for the activity's
        // lifetime rather than this view's.
        viewModel.mergedReady.observe(requireActivity(), ListenerDispatcher(this))
        viewModel.stateData.observe(requireActivity(), ActionViewStateObserver(this))
        viewModel.pausedData.observe(requireActivity(), FlashObserver(this))
        viewModel.enabledData.observe(
            requireActivity(),
            FlashStateObserver(this),
        )
        viewModel.countData.observe(requireActivity(), CameraUiObserver(this, 1))
        viewModel.modeData.observe(requireActivity(), CallbackAdapter(this))
        viewModel.facingData.observe(requireActivity(), ObserverDispatcher(this))
        viewModel.messageData.observe(requireActivity(), CameraUiObserver(this, 0))
        viewModel.resultData.observe(requireActivity(), ResultCallback(this))
        viewModel.durationData.observe(requireActivity(), ReportSubscriber(this))
        viewModel.readyData.observe(requireActivity(), MultiStateObserver(this))
        return cliView
    }
}
