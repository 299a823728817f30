/*
 * Reacts to two flash-related LiveData values for the camera screens. Kind 0 shows or hides the
 * flash button depending on whether flash is supported. Any other kind turns the camera view's
 * torch on or off and copies the resulting flash mode into the view model. Only instances built
 * from a BaseCameraFragment or a CameraViewFragment can take onChanged: kinds 2 and 3 also fall
 * into the default branch, and its cast to CameraViewFragment would throw.
 */
package app.camera;

import android.view.View;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Flash;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;
import app.ui.NavBar;

public final class FlashObserver implements Observer, EditTextFieldRow.ChangeListener, NavBar.SearchListener {
    public final int kind;
    public final Object target;

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
                final Boolean flashSupported_ = (Boolean) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                baseCameraFragment_.getLogger().debug("flashSupported change observed, flashSupported: " + flashSupported_);
                CameraViewBinding cameraViewBinding_ = baseCameraFragment_.binding;
                ImageButton flashButton_ = null;
                if (cameraViewBinding_ != null) {
                    CameraControlsBinding captureControls_ = cameraViewBinding_.controls;
                    if (captureControls_ != null) {
                        flashButton_ = captureControls_.flashButton;
                    }
                }
                // A missing binding, controls or button skips the update. The Boolean is only
                // unboxed when a button exists.
                if (flashButton_ != null) {
                    // INVISIBLE rather than GONE keeps the button's space, so the other controls
                    // do not shift when flash is unavailable.
                    flashButton_.setVisibility(flashSupported_.booleanValue() ? View.VISIBLE : View.INVISIBLE);
                }
                return;
            }
            default: {
                final CameraViewFragment cameraViewFragment_ = (CameraViewFragment) this.target;
                final Boolean flashOn_ = (Boolean) obj;
                int xorFlag_ = CameraViewFragment.DEFAULT_VALUE;
                cameraViewFragment_.getLogger().debug("flash signal observed, on: " + flashOn_);
                CameraView cameraView_ = cameraViewFragment_.getCameraView();
                if (cameraView_ != null) {
                    cameraView_.setFlash(flashOn_.booleanValue() ? Flash.TORCH : Flash.OFF);
                    CameraViewModel2 viewModel_ = (CameraViewModel2) cameraViewFragment_.getViewModel();
                    // The mode is read back from the camera view after setting it, so the view
                    // model holds what the view reports, not just the requested TORCH or OFF.
                    Flash flash_ = cameraView_.getFlash();
                    viewModel_.setFlashState(flash_);
                }
                return;
            }
        }
    }

    public FlashObserver(SettingsActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public FlashObserver(CategoryListActivity target) {
        this.kind = 3;
        this.target = target;
    }

    public FlashObserver(BaseCameraFragment target) {
        this.kind = 0;
        this.target = target;
    }

    public FlashObserver(CameraViewFragment target) {
        this.kind = 1;
        this.target = target;
    }
}
