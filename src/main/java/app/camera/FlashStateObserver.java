/*
 * Bundles four unrelated callbacks behind one target field, selected by constructor. These are a
 * settings switch that turns on automatic GPS tagging only with fine location permission, a flash
 * icon update for the camera fragment, a reset of the recording state to idle when no video is
 * being taken, and completion of the native login screen. Kind 3 SettingsActivity instances only
 * serve onSwitchChanged. Passed to onChanged, they land in the default branch and the
 * NativeLoginActivity cast throws.
 */
package app.camera;

import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.auth.login.NativeLoginActivity;
import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.ixlevik.R;
import com.ixlevik.activity.SettingsActivity;
import com.otaliastudios.cameraview.CameraView;

import java.util.Objects;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;
import app.login.LoginFragment;

public final class FlashStateObserver implements Observer, SwitchFieldRow.OnSwitchListener {
    public final int kind;
    public final Object target;

    @Override
    public void onSwitchChanged(boolean checked) {
        final SettingsActivity settingsActivity_ = (SettingsActivity) this.target;
        final int defaultInt_ = SettingsActivity.DEFAULT_INT;
        // Turning the switch off is always stored. Turning it on is stored only when the
        // permission is already granted. Otherwise the permission is requested with request code 1
        // and the setting is left unchanged here.
        if (!checked || settingsActivity_.resultHandler.hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
            settingsActivity_.settings.setAutoGpsTagging(checked);
        } else {
            settingsActivity_.log.info("requestLocationPermission()");
            settingsActivity_.resultHandler.requestPermission("android.permission.ACCESS_FINE_LOCATION", 1);
        }
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
                final Boolean flashOn_ = (Boolean) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                baseCameraFragment_.getLogger().debug("flashTurnedOn change observed, flashOn: " + flashOn_);
                CameraViewBinding cameraViewBinding_ = baseCameraFragment_.binding;
                if (cameraViewBinding_ != null) {
                    CameraControlsBinding cameraControlsBinding_ = cameraViewBinding_.controls;
                    if (cameraControlsBinding_ != null) {
                        final ImageButton imageButton_ = cameraControlsBinding_.flashButton;
                        if (imageButton_ != null) {
                            // The icon follows the observed value, and a null value throws on
                            // unboxing once a button exists.
                            imageButton_.setImageResource(flashOn_.booleanValue() ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
                        }
                    }
                }
                return;
            }
            case 1: {
                final CameraViewFragment cameraViewFragment_ = (CameraViewFragment) this.target;
                // The string value is never read; any emission only triggers the idle check below.
                final String str_ = (String) obj;
                int xorFlag_ = CameraViewFragment.DEFAULT_VALUE;
                CameraView cameraView_ = cameraViewFragment_.getCameraView();
                // While a video is being taken the recording state is left alone, so an emission
                // during recording does not reset it.
                if ((cameraView_ != null) && !cameraView_.isTakingVideo()) {
                    CameraViewModel2 cameraViewModel2_ = (CameraViewModel2) cameraViewFragment_.getViewModel();
                    Objects.requireNonNull(cameraViewModel2_);
                    cameraViewModel2_.setRecordingState(RecordingState.Idle.INSTANCE);
                }
                return;
            }
            default: {
                final NativeLoginActivity nativeLoginActivity_ = (NativeLoginActivity) this.target;
                final Boolean result_ = (Boolean) obj;
                int cancelledCode_ = NativeLoginActivity.RESULT_CODE_CANCELLED;
                LoginFragment loginFragment_ = nativeLoginActivity_.loginFragment;
                if (loginFragment_ != null) {
                    loginFragment_.setLoading(false);
                }
                // The observed Boolean is ignored. Any emission clears the login fragment's
                // loading state and finishes with -1, which is Activity.RESULT_OK.
                nativeLoginActivity_.setResult(-1);
                nativeLoginActivity_.finish();
                return;
            }
        }
    }

    public FlashStateObserver(NativeLoginActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public FlashStateObserver(SettingsActivity target) {
        this.kind = 3;
        this.target = target;
    }

    public FlashStateObserver(BaseCameraFragment target) {
        this.kind = 0;
        this.target = target;
    }

    public FlashStateObserver(CameraViewFragment target) {
        this.kind = 1;
        this.target = target;
    }
}
