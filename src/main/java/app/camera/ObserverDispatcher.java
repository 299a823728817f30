/*
 * Observes LiveData values for three screens, choosing the action by the kind code fixed at
 * construction. For the camera fragment it shows or hides the flip-camera button based on camera
 * availability. For the camera view fragment it turns an integer zoom value into the view's zoom
 * and the view model's copy. For the agency screen it calls the validation-result handler without
 * passing the boolean on.
 */
package app.camera;

import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import com.tellevel.android.mobile_camera.CameraAvailability;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.otaliastudios.cameraview.CameraView;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;

public final class ObserverDispatcher implements Observer {
    public final int kind;
    public final Object target;

    public ObserverDispatcher(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ObserverDispatcher(CameraViewFragment cameraViewFragment) {
        this.kind = 1;
        this.target = cameraViewFragment;
    }

    public ObserverDispatcher(EnterAgencyActivity enterAgencyActivity) {
        this.kind = 2;
        this.target = enterAgencyActivity;
    }

    @Override // androidx.lifecycle.Observer
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                CameraAvailability cameraAvailability = (CameraAvailability) obj;
                baseCameraFragment.getLogger().info("camerasAvailable change observed: " + cameraAvailability);
                CameraViewBinding cameraViewBinding = baseCameraFragment.binding;
                ImageButton imageButton = null;
                // Either binding level may be null; then imageButton stays null and the change is
                // only logged.
                if (cameraViewBinding != null) {
                    CameraControlsBinding cameraControlsBinding = cameraViewBinding.controls;
                    if (cameraControlsBinding != null) {
                        imageButton = cameraControlsBinding.flipCameraButton;
                    }
                }
                if (imageButton != null) {
                    // Visible (0) only when both cameras are available, otherwise INVISIBLE (4),
                    // which keeps its layout space. A null availability hides the button.
                    imageButton.setVisibility(cameraAvailability == CameraAvailability.FRONT_AND_REAR ? View.VISIBLE : View.INVISIBLE);
                    return;
                }
                return;
            case 1:
                CameraViewFragment cameraViewFragment = (CameraViewFragment) this.target;
                Integer num = (Integer) obj;
                CameraView cameraView = cameraViewFragment.getCameraView();
                if (cameraView != null) {
                    // The integer is read as hundredths: 50 becomes 0.5 and 100 becomes 1.0.
                    float zoom = ((float) num.intValue()) / 100.0f;
                    // Differences under 0.01 are skipped; 50 against a current zoom of 0.505 does
                    // nothing, so neither the view nor the view model is rewritten for an
                    // effectively unchanged value.
                    if (Math.abs(cameraView.getZoom() - zoom) >= 0.01) {
                        cameraView.setZoom(zoom);
                        ((CameraViewModel2) cameraViewFragment.getViewModel()).setZoom(zoom);
                        return;
                    }
                    return;
                }
                return;
            default:
                EnterAgencyActivity enterAgencyActivity = (EnterAgencyActivity) this.target;
                Boolean bool = (Boolean) obj;
                enterAgencyActivity.onValidationResult();
                return;
        }
    }
}
