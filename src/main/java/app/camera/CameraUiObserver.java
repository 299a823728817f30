package app.camera;

import android.widget.ImageButton;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.sdk.ui_components.ButtonWithIndicator;
import com.google.android.material.snackbar.Snackbar;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;

/**
 * Reacts to LiveData values from a BaseCameraFragment. Kind 0 takes a String message shown in a
 * snackbar. Every other kind takes an Integer screen position used to rotate the capture controls.
 */
public final class CameraUiObserver implements Observer {
    public final int kind;
    public final BaseCameraFragment owner;

    public CameraUiObserver(BaseCameraFragment baseCameraFragment, int kind) {
        this.kind = kind;
        this.owner = baseCameraFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        // Kind is fixed at construction, so each instance always takes the same branch.
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment = this.owner;
                final String str_ = (String) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                CameraViewBinding cameraViewBinding_ = baseCameraFragment.binding;
                // A null binding or a null message shows nothing. The binding is checked on each
                // change because the observer can outlive it.
                if (cameraViewBinding_ != null && str_ != null) {
                    // Snackbar.make walks up from the root to the nearest CoordinatorLayout or the
                    // android.R.id.content frame, and throws IllegalArgumentException if neither
                    // is found. The snackbar is queued with the shared manager, LENGTH_LONG.
                    Snackbar.make(cameraViewBinding_.root, str_, Snackbar.LENGTH_LONG).show();
                }
                return;
            }
            // Unboxing the position throws if the LiveData emits null.
            default: {
                final BaseCameraFragment baseCameraFragment2 = this.owner;
                final Integer screenPosition_ = (Integer) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                // Only the four control views rotate. The preview itself is left to the camera
                // layout.
                baseCameraFragment2.getLogger().debug("orientation change observed: " + screenPosition_);
                CameraViewBinding cameraViewBinding2_ = baseCameraFragment2.binding;
                if (cameraViewBinding2_ != null) {
                    final CameraControlsBinding cameraControlsBinding_ = cameraViewBinding2_.controls;
                    final int screenPos_ = screenPosition_;
                    final ImageButton flipCameraButton_ = cameraControlsBinding_.flipCameraButton;
                    baseCameraFragment2.rotateView(flipCameraButton_, screenPos_);
                    final ImageButton flashButton_ = cameraControlsBinding_.flashButton;
                    baseCameraFragment2.rotateView(flashButton_, screenPos_);
                    final ButtonWithIndicator viewOrCancelButton_ = cameraControlsBinding_.viewOrCancelButton;
                    baseCameraFragment2.rotateView(viewOrCancelButton_, screenPos_);
                    final TextView timer_ = cameraControlsBinding_.timer;
                    baseCameraFragment2.rotateView(timer_, screenPos_);
                }
                return;
            }
        }
    }
}
