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
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import app.camera.databinding.CameraControlsBinding
import app.camera.databinding.CameraViewBinding

import com.google.android.material.snackbar.Snackbar
import com.ixlevik.R
import com.tellevel.android.mobile_camera.CameraAvailability
import com.tellevel.android.mobile_camera.CameraFacing


/** Base implementation of the CameraFragment */
abstract class BaseCameraFragment : Fragment() {

    val logger: org.slf4j.Logger = org.slf4j.LoggerFactory.getLogger("CameraFragment")

    protected abstract val layoutId: Int

    protected lateinit var binding: CameraViewBinding

    protected abstract fun createFactory(): ViewModelProvider.Factory

    /**
     * Scoped to the activity, so the factory is used only when the activity has no CameraViewModel
     * yet. Later fragments share that instance.
     */
    protected val viewModel: CameraViewModel by activityViewModels<CameraViewModel> { this.createFactory() }

    /**
     * Animates `view` toward the angle matching `pos` by at most a quarter turn when the direct
     * path would exceed half a turn.
     */
    fun rotateView(view: View, pos: Int) {
        val finalRotation =
            when (pos) {
                // 90 and 270 swap; every other `pos`, such as 0 or 180, is used unchanged as the
                // target angle.
                90 -> 270F
                270 -> 90F
                else -> pos.toFloat()
            }
        // Example: rotation 270 and pos 0 give a difference of -270, so rotateBy is +90 and the
        // animation ends at 360. Rotation 0 and pos 90 give +270, so rotateBy is -90. A difference
        // of exactly 180 rotates the full 180.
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
        // The end action gets finalRotation, not the animated end value, which can differ by a
        // full turn (360 vs 0).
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

        // Bound to this fragment's lifecycle and created enabled, so while the fragment is alive,
        // Back calls finishCapture instead of the default back handling.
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
        // Inflated without a parent and not attached. The returned view is the fragment root.
        val resView = inflater.inflate(R.layout._mobile_camera_video_layout, null, false)
        val placeholder: FrameLayout = findRequiredView(resView, R.id.camera_placeholder)
        val controls =
            CameraControlsBinding.bind(findRequiredView(resView, R.id.capture_controls))
        // Throws ClassCastException if the layout's root is not a ConstraintLayout.
        val cliView = resView as ConstraintLayout

        val recordButton = controls.captureBtn
        val flipCameraButton = controls.flipCameraButton
        val flashButton = controls.flashButton
        val cancelOrViewButton = controls.viewOrCancelButton

        val zoomOutButton: ImageView = findRequiredView(resView, R.id.less_zoom)
        val zoomInButton: ImageView = findRequiredView(resView, R.id.more_zoom)
        val zoomControlWrapper: LinearLayout = findRequiredView(resView, R.id.zoom_control_wrapper)
        val zoomSlider: AppCompatSeekBar = findRequiredView(resView, R.id.zoom_slider)

        // The subclass layout is attached into the placeholder, so subclasses look up their views
        // inside it.
        layoutInflater.inflate(layoutId, placeholder)
        recordButton.setOnClickListener { viewModel.onCaptureButtonPressed() }
        recordButton.showRecordingWhileSelected = true

        flipCameraButton.setOnClickListener { viewModel.onFlipCameraButtonPressed() }

        flashButton.setOnClickListener { viewModel.onFlashButtonPressed() }

        cancelOrViewButton.setOnClickListener { v: View ->
            viewModel.onCancelOrViewButtonPressed()
        }

        zoomSlider.setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean,
                ) {
                    // Only user drags are forwarded; programmatic setProgress calls do not reach
                    // the view model.
                    if (fromUser) {
                        viewModel.onCountdownTick(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {
                    // Cancels the pending timeout while the thumb is held.
                    with(viewModel) { handler.removeCallbacks(timeoutTask) }
                }

                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    with(viewModel) {
                        // Restarts the 3 s timeout once the drag ends, matching the delay used for
                        // zoom changes.
                        handler.postDelayed(timeoutTask, 3000L)
                    }
                }
            },
        )

        zoomControlWrapper.setOnClickListener({
            viewModel.onZoomControlClicked()
        })

        // Assigned before the observers below are registered with this fragment, since reading a
        // lateinit before assignment throws.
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
        // The observers below are the BaseCameraFragment branches of the R8-merged lambda classes
        // (ListenerDispatcher, ActionViewStateObserver, FlashObserver, FlashStateObserver,
        // CameraUiObserver, CallbackAdapter, ObserverDispatcher, ResultCallback, ReportSubscriber,
        // MultiStateObserver), written back as the lambdas they were made from.
        viewModel.mergedReady.observe(requireActivity(), Observer<Boolean> { recording ->
            binding.controls.captureBtn.isSelected = recording
        })
        viewModel.stateData.observe(requireActivity(), Observer<CameraOutcome> { state ->
            logger.trace("actionViewStateLiveData change observed, state: $state")
            val captureControls = binding.controls
            // Flipper child 0 shows the view/cancel button, child 1 the unavailable state, and
            // child 2 the timer.
            when (state) {
                is CameraOutcome.Empty -> {
                    captureControls.actionFlipper.displayedChild = 0
                    captureControls.viewOrCancelButton.setText(R.string.cancel_btn)
                    captureControls.viewOrCancelButton.background = null
                }
                is CameraOutcome.Unavailable -> captureControls.actionFlipper.displayedChild = 1
                is CameraOutcome.Code -> {
                    captureControls.actionFlipper.displayedChild = 0
                    captureControls.viewOrCancelButton.setIndicatorText(state.code.toString())
                    captureControls.viewOrCancelButton.setBackgroundResource(R.drawable.ic_video_count)
                    captureControls.viewOrCancelButton.text = ""
                }
                is CameraOutcome.Message -> {
                    captureControls.actionFlipper.displayedChild = 2
                    captureControls.timer.text = state.message
                }
                else -> {}
            }
        })
        viewModel.pausedData.observe(requireActivity(), Observer<Boolean> { flashSupported ->
            logger.debug("flashSupported change observed, flashSupported: $flashSupported")
            // INVISIBLE rather than GONE, so the control row does not shift.
            binding.controls.flashButton.visibility = if (flashSupported) View.VISIBLE else View.INVISIBLE
        })
        viewModel.enabledData.observe(
            requireActivity(),
            Observer<Boolean> { flashOn ->
                logger.debug("flashTurnedOn change observed, flashOn: $flashOn")
                binding.controls.flashButton.setImageResource(if (flashOn) R.drawable.ic_flash_on else R.drawable.ic_flash_off)
            },
        )
        viewModel.countData.observe(requireActivity(), Observer<Int> { screenPosition ->
            // Only the four control views rotate.
            logger.debug("orientation change observed: $screenPosition")
            val captureControls = binding.controls
            rotateView(captureControls.flipCameraButton, screenPosition)
            rotateView(captureControls.flashButton, screenPosition)
            rotateView(captureControls.viewOrCancelButton, screenPosition)
            rotateView(captureControls.timer, screenPosition)
        })
        viewModel.modeData.observe(requireActivity(), Observer<CameraFacing> { cameraFacing ->
            logger.info("cameraFacing change observed, facing: $cameraFacing)")
            // FRONT turns the button by 180 and other facings by -180.
            val rotation = if (cameraFacing == CameraFacing.FRONT) 180f else -180f
            binding.controls.flipCameraButton.animate().rotationBy(rotation).start()
        })
        viewModel.facingData.observe(requireActivity(), Observer<CameraAvailability> { cameraAvailability ->
            logger.info("camerasAvailable change observed: $cameraAvailability")
            // Visible only when both cameras are available; INVISIBLE keeps its layout space.
            binding.controls.flipCameraButton.visibility =
                if (cameraAvailability == CameraAvailability.FRONT_AND_REAR) View.VISIBLE else View.INVISIBLE
        })
        viewModel.messageData.observe(requireActivity(), Observer<String?> { message ->
            // A null message shows nothing.
            if (message != null) {
                Snackbar.make(binding.root, message, Snackbar.LENGTH_LONG).show()
            }
        })
        viewModel.resultData.observe(requireActivity(), Observer<CaptureResult> { captureResult ->
            logger.info("result observed, result: $captureResult")
            val activity = requireActivity()
            // The result is set before finish() so the calling activity receives it.
            activity.setResult(captureResult.resultCode, captureResult.data)
            activity.finish()
        })
        viewModel.durationData.observe(requireActivity(), Observer<Int> { zoomPercent ->
            binding.zoomSlider.progress = zoomPercent
        })
        viewModel.readyData.observe(requireActivity(), Observer<Boolean> { zoomVisible ->
            // VISIBLE or INVISIBLE: hidden zoom views keep their layout space.
            val visibility = if (zoomVisible) View.VISIBLE else View.INVISIBLE
            binding.zoomSlider.visibility = visibility
            binding.lessZoom.visibility = visibility
            binding.moreZoom.visibility = visibility
        })
        return cliView
    }
}
