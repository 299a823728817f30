/*
 * Acts as one of two callbacks, depending on which constructor built it. As a settings switch
 * listener it shows or hides the cellular upload limit row. As a LiveData observer it moves the
 * camera fragment's action area between three flipper children. Both callbacks cast the same
 * target field. An instance built for a SettingsActivity must only receive switch events, and one
 * built for a BaseCameraFragment must only receive state changes, or the cast throws
 * ClassCastException.
 */
package app.camera;

import android.view.View;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.ixlevik.R;
import com.ixlevik.activity.SettingsActivity;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;

public final class ActionViewStateObserver implements Observer, SwitchFieldRow.OnSwitchListener {
    public final Object target;

    @Override
    public void onSwitchChanged(boolean checked) {
        final SettingsActivity settingsActivity_ = (SettingsActivity) this.target;
        // Turning the switch off writes -1 as the limit before hiding the row. Turning it on only
        // reveals the row and leaves the stored limit unchanged.
        if (!checked) {
            settingsActivity_.settings.setCellUploadLimitMb(-1);
            settingsActivity_.cellUploadLimitRow.setVisibility(View.GONE);
        } else {
            settingsActivity_.cellUploadLimitRow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onChanged(Object obj) {
        final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
        final CameraOutcome actionViewStateLiveData_ = (CameraOutcome) obj;
        int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
        baseCameraFragment_.getLogger().trace("actionViewStateLiveData change observed, state: " + actionViewStateLiveData_);
        final CameraViewBinding cameraViewBinding_ = baseCameraFragment_.binding;
        // A null binding or null controls leaves the UI untouched; the state has still been logged
        // above.
        if (cameraViewBinding_ != null) {
            final CameraControlsBinding captureControls_ = cameraViewBinding_.controls;
            if (captureControls_ != null) {
                // A null value or any other CameraOutcome subtype matches no branch, so the
                // controls stay as they were.
                if (actionViewStateLiveData_ instanceof CameraOutcome.Empty) {
                    captureControls_.actionFlipper.setDisplayedChild(0);
                    captureControls_.viewOrCancelButton.setText(R.string.cancel_btn);
                    // Clearing the background undoes the count drawable that the Code branch sets,
                    // so going from Code back to Empty gives a plain cancel button again.
                    captureControls_.viewOrCancelButton.setBackground(null);
                } else if (actionViewStateLiveData_ instanceof CameraOutcome.Unavailable) {
                    captureControls_.actionFlipper.setDisplayedChild(1);
                } else if (actionViewStateLiveData_ instanceof CameraOutcome.Code) {
                    captureControls_.actionFlipper.setDisplayedChild(0);
                    // The code is shown as the indicator text, so a code of 3 shows "3". The
                    // button's own text is cleared so only the indicator and the drawable show.
                    captureControls_.viewOrCancelButton.setIndicatorText(String.valueOf(((CameraOutcome.Code) actionViewStateLiveData_).getCode()));
                    captureControls_.viewOrCancelButton.setBackgroundResource(R.drawable.ic_video_count);
                    captureControls_.viewOrCancelButton.setText("");
                } else if (actionViewStateLiveData_ instanceof CameraOutcome.Message) {
                    captureControls_.actionFlipper.setDisplayedChild(2);
                    captureControls_.timer.setText(((CameraOutcome.Message) actionViewStateLiveData_).getMessage());
                }
            }
        }
    }

    public ActionViewStateObserver(SettingsActivity target) {
        this.target = target;
    }

    public ActionViewStateObserver(BaseCameraFragment target) {
        this.target = target;
    }
}
