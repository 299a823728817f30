/*
 * Serves as a LiveData observer for camera and agency screens and as an ExoPlayer ListenerSet
 * iteration callback, with the constructor recording a kind code and target. In onChanged, kind 0
 * mirrors a boolean onto the capture button's selected state, and kind 1 switches the camera
 * between front and back and reports the resulting facing to the view model. The default branch
 * shows an error string. invoke wraps the flag set as Player.Events and hands it, with the stored
 * player, to the listener passed in.
 */
package app.camera;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.tellevel.mobile.sdk.ui_components.CaptureButton;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.ListenerSet;

import app.camera.databinding.CameraViewBinding;

public final class ListenerDispatcher implements Observer, ListenerSet.IterationFinishedEvent {
    public final int kind;
    public final Object target;

    public ListenerDispatcher(BaseCameraFragment fragment) {
        this.kind = 0;
        this.target = fragment;
    }

    public ListenerDispatcher(CameraViewFragment cameraViewFragment) {
        this.kind = 1;
        this.target = cameraViewFragment;
    }

    public ListenerDispatcher(EnterAgencyActivity enterAgencyActivity) {
        this.kind = 2;
        this.target = enterAgencyActivity;
    }

    public ListenerDispatcher(Player player) {
        this.kind = 4;
        this.target = player;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                Boolean bool = (Boolean) obj;
                CameraViewBinding cameraViewBinding = baseCameraFragment.binding;
                // A null binding drops the update instead of failing.
                if (cameraViewBinding != null) {
                    CaptureButton captureButton = cameraViewBinding.controls.captureBtn;
                    captureButton.setSelected(bool.booleanValue());
                    return;
                }
                return;
            case 1:
                CameraViewFragment cameraViewFragment = (CameraViewFragment) this.target;
                Boolean bool2 = (Boolean) obj;
                cameraViewFragment.getLogger().info("flip camera signal observed, useFront: " + bool2);
                CameraView cameraView = cameraViewFragment.getCameraView();
                if (cameraView != null) {
                    // true selects the front camera, false the back.
                    cameraView.setFacing(bool2.booleanValue() ? Facing.FRONT : Facing.BACK);
                    CameraViewModel2 viewModel = (CameraViewModel2) cameraViewFragment.getViewModel();
                    // The facing is read back from the view instead of being derived from the
                    // flag, so the view model receives whatever value the view holds after
                    // setFacing.
                    Facing facing = cameraView.getFacing();
                    viewModel.changeCameraFacing(facing);
                    return;
                }
                return;
            default:
                ((EnterAgencyActivity) this.target).showError((String) obj);
                return;
        }
    }

    @Override // ListenerSet.IterationFinishedEvent
    public void invoke(Object obj, FlagSet flags) {
        // Each call builds a fresh Player.Events over the given flags, so listeners share the
        // flags but not the wrapper.
        Player.Events events = new Player.Events(flags);
        ((Player.Listener) obj).onEvents((Player) this.target, events);
    }
}
