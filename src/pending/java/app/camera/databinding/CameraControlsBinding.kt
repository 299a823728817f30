package app.camera.databinding

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import android.widget.ViewFlipper
import androidx.viewbinding.ViewBindings
import com.ixlevik.R
import com.tellevel.mobile.sdk.ui_components.ButtonWithIndicator
import com.tellevel.mobile.sdk.ui_components.CaptureButton

/**
 * The views of the camera's `capture_controls` row (layout `_mobile_camera_controls`).
 */
class CameraControlsBinding(
    @JvmField val root: View,
    @JvmField val captureBtn: CaptureButton,
    @JvmField val flipCameraButton: ImageButton,
    @JvmField val flashButton: ImageButton,
    @JvmField val viewOrCancelButton: ButtonWithIndicator,
    @JvmField val timer: TextView,
    @JvmField val actionFlipper: ViewFlipper,
) {
    companion object {
        /** Binds the views inside [view], the root of the controls row. */
        @JvmStatic
        fun bind(view: View): CameraControlsBinding = CameraControlsBinding(
            root = view,
            captureBtn = required(view, R.id.capture_btn),
            flipCameraButton = required(view, R.id.flip_camera_button),
            flashButton = required(view, R.id.flash_button),
            viewOrCancelButton = required(view, R.id.view_or_cancel_button),
            timer = required(view, R.id.timer),
            actionFlipper = required(view, R.id.action_flipper),
        )

        private fun <T : View> required(root: View, id: Int): T =
            ViewBindings.findChildViewById<T>(root, id)
                ?: throw NullPointerException(
                    "Missing required view with ID: ".plus(root.resources.getResourceName(id))
                )
    }
}
