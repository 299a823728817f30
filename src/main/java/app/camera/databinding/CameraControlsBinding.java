/*
 * Holds the views of the camera controls row, which bind finds once under the row's root. bind
 * looks up each of the six child ids through required. A layout missing any of them fails at bind
 * time with a NullPointerException, so no field is left null. root is the view passed in and is
 * not checked.
 */
package app.camera.databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewbinding.ViewBindings;

import com.ixlevik.R;
import com.tellevel.mobile.sdk.ui_components.ButtonWithIndicator;
import com.tellevel.mobile.sdk.ui_components.CaptureButton;

/**
 * The views of the camera's {@code capture_controls} row (layout {@code _mobile_camera_controls}).
 */
public final class CameraControlsBinding {
    public final View root;
    public final CaptureButton captureBtn;
    public final ImageButton flipCameraButton;
    public final ImageButton flashButton;
    public final ButtonWithIndicator viewOrCancelButton;
    public final TextView timer;
    public final ViewFlipper actionFlipper;

    /**
     * Private, so bind is the only way to get an instance, with every field filled.
     */
    private CameraControlsBinding(View root, CaptureButton captureBtn, ImageButton flipCameraButton,
            ImageButton flashButton, ButtonWithIndicator viewOrCancelButton, TextView timer,
            ViewFlipper actionFlipper) {
        this.root = root;
        this.captureBtn = captureBtn;
        this.flipCameraButton = flipCameraButton;
        this.flashButton = flashButton;
        this.viewOrCancelButton = viewOrCancelButton;
        this.timer = timer;
        this.actionFlipper = actionFlipper;
    }

    /** Binds the views inside view, the root of the controls row. */
    public static CameraControlsBinding bind(View view) {
        return new CameraControlsBinding(view,
                required(view, R.id.capture_btn),
                required(view, R.id.flip_camera_button),
                required(view, R.id.flash_button),
                required(view, R.id.view_or_cancel_button),
                required(view, R.id.timer),
                required(view, R.id.action_flipper));
    }

    /**
     * T is inferred from the constructor parameter at each call and the cast is unchecked. A view
     * of another class fails with ClassCastException in bind.
     */
    private static <T extends View> T required(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            // getResourceName turns the id into its package:type/entry name for the message.
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
