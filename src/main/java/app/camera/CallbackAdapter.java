/*
 * Routes observed change events to one of several screens, picked by the constructor that set kind
 * and target. onChanged switches on kind. Kind 0 rotates a camera fragment's flip button. Kind 1
 * copies the live camera state into saved settings once the camera reports ready. Every other kind
 * treats the target as a category list and refreshes it with the received list. Only the
 * constructors write the two fields, so an instance keeps the same branch for its whole life.
 */
package app.camera;

import android.view.ViewPropertyAnimator;
import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;
import app.ui.ItemListListener;
import app.evidence.ui.EvidenceDetailFragment;
import com.tellevel.android.mobile_camera.CameraFacing;
import com.ixlevik.activity.VideoViewActivity;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

import java.util.List;
import java.util.Objects;

/**
 * Observer and listener callbacks that dispatch to one of several targets, chosen by the
 * constructor used.
 */
public final class CallbackAdapter implements Observer, EvidencePlaybackView.FullScreenListener, ItemListListener {
    /**
     * Set only by the constructors.
     */
    public final int kind;
    /**
     * The target is typed only as Object, and each branch casts it back, so it must match the
     * class that kind implies.
     */
    public final Object target;

    @Override
    public void onChanged(Object cameraFacing) {
        int i = this.kind;
        if (i == 0) {
            BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
            CameraFacing cameraFacing2 = (CameraFacing) cameraFacing;
            baseCameraFragment.getLogger().info("cameraFacing change observed, facing: " + cameraFacing2 + ")");
            CameraViewModel cameraViewModel = baseCameraFragment.getViewModel();
            Objects.requireNonNull(cameraViewModel);
            // rotationBy is relative, so facing front adds 180 degrees and facing back subtracts
            // them: a button at 0 turns to 180 on front and returns to 0 on back.
            float rotation = cameraFacing2 == CameraFacing.FRONT ? 180.0F : -180.0F;
            CameraViewBinding binding = baseCameraFragment.binding;
            // Any link in this chain may be null, and a null link skips the animation instead of
            // throwing.
            if (binding != null) {
                CameraControlsBinding controls = binding.controls;
                if (controls != null) {
                    ImageButton switchCameraButton = controls.flipCameraButton;
                    if (switchCameraButton != null) {
                        ViewPropertyAnimator animator = switchCameraButton.animate();
                        if (animator != null) {
                            ViewPropertyAnimator rotated = animator.rotationBy(rotation);
                            if (rotated != null) {
                                rotated.start();
                            }
                        }
                    }
                }
            }
        } else if (i == 1) {
            CameraViewFragment cameraViewFragment = (CameraViewFragment) this.target;
            Boolean ready = (Boolean) cameraFacing;
            cameraViewFragment.getLogger().info("camera ready signal observed: ready: " + ready);
            // The value is unboxed, so a null signal throws, and false leaves the settings
            // unchanged.
            if (ready.booleanValue()) {
                CameraView cameraView = cameraViewFragment.getCameraView();
                // Flash, facing and zoom are read from the live view, so the settings end up
                // holding the view's current values.
                if (cameraView != null) {
                    CameraSettings cameraSettings = cameraViewFragment.getCameraSettings();
                    Flash flash = cameraView.getFlash();
                    cameraSettings.setFlash(flash);
                    CameraSettings cameraSettings2 = cameraViewFragment.getCameraSettings();
                    Facing facing = cameraView.getFacing();
                    cameraSettings2.setFacing(facing);
                    cameraViewFragment.getCameraSettings().setZoom(cameraView.getZoom());
                }
            }
        } else {
            CategoryListActivity categoryListActivity = (CategoryListActivity) this.target;
            List list = (List) cameraFacing;
            Objects.requireNonNull(categoryListActivity);
            System.currentTimeMillis();
            // The check time is stored before the adapter is checked for null, so it is saved even
            // if that check throws.
            categoryListActivity.saveCheckTime();
            Objects.requireNonNull(categoryListActivity.adapter);
            // Any pending refreshTask is removed from the handler so it cannot fire after results
            // have arrived, and then the refreshing state is cleared.
            categoryListActivity.handler.removeCallbacks(categoryListActivity.refreshTask);
            categoryListActivity.setRefreshing(false);
            // A null list keeps the adapter's current items, but the refresh date below is still
            // updated.
            if (list != null) {
                categoryListActivity.adapter.setItems(list);
            }
            categoryListActivity.updateRefreshDate();
        }
    }

    public CallbackAdapter(EvidenceDetailFragment evidenceDetailFragment) {
        this.kind = 3;
        this.target = evidenceDetailFragment;
    }

    public CallbackAdapter(VideoViewActivity videoViewActivity) {
        this.kind = 2;
        this.target = videoViewActivity;
    }

    public CallbackAdapter(CategoryListActivity categoryListActivity) {
        this.kind = 4;
        this.target = categoryListActivity;
    }

    public CallbackAdapter(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public CallbackAdapter(CameraViewFragment cameraViewFragment) {
        this.kind = 1;
        this.target = cameraViewFragment;
    }
}
