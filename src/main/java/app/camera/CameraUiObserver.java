/*
 * Observes two kinds of camera fragment LiveData, chosen by the kind passed in. Kind 0 takes a
 * message string and shows it as a long snackbar. Every other kind takes a screen orientation and
 * rotates the flip, flash, view-or-cancel and timer controls to match. Both paths read the
 * fragment's binding when the change arrives and do nothing if it is null, so changes that arrive
 * without a binding are dropped.
 */
package app.camera;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.Observer;

import com.tellevel.mobile.sdk.ui_components.ButtonWithIndicator;
import com.ixlevik.R;
import com.google.android.material.snackbar.Snackbar;

import app.camera.databinding.CameraControlsBinding;
import app.camera.databinding.CameraViewBinding;

public final class CameraUiObserver implements Observer {
    public final int kind;
    public final BaseCameraFragment owner;

    public CameraUiObserver(BaseCameraFragment baseCameraFragment, int kind) {
        this.kind = kind;
        this.owner = baseCameraFragment;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment = this.owner;
                final String str_ = (String) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                CameraViewBinding cameraViewBinding_ = baseCameraFragment.binding;
                // A null message shows nothing.
                if (cameraViewBinding_ != null && str_ != null) {
                    View rootView_ = (ConstraintLayout) cameraViewBinding_.root;
                    // Walk up to the nearest CoordinatorLayout, or the content frame, to host the snackbar
                    ViewGroup findSuitableParent_ = null;
                    do {
                        if (rootView_ instanceof CoordinatorLayout) {
                            findSuitableParent_ = (ViewGroup) rootView_;
                            break;
                        }
                        // The content frame ends the search at once. Any other FrameLayout is kept
                        // only as a fallback, and each one found further up replaces it. So the
                        // outermost such frame is used when there is neither a CoordinatorLayout
                        // nor a content frame.
                        if (rootView_ instanceof FrameLayout) {
                            if (rootView_.getId() == android.R.id.content) {
                                findSuitableParent_ = (ViewGroup) rootView_;
                                break;
                            } else {
                                findSuitableParent_ = (ViewGroup) rootView_;
                            }
                        }
                        if (rootView_ != null) {
                            ViewParent parent = rootView_.getParent();
                            View view = parent instanceof View ? (View) parent : null;
                            rootView_ = view;
                        } else {
                            rootView_ = null;
                            break;
                        }
                    } while (rootView_ != null);
                    // Reaching the top of the hierarchy without finding a CoordinatorLayout or
                    // FrameLayout throws instead of showing the message.
                    if (findSuitableParent_ == null) {
                        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                    } else {
                        Snackbar.make(findSuitableParent_, str_, Snackbar.LENGTH_LONG).show();
                    }
                }
                return;
            }
            default: {
                final BaseCameraFragment baseCameraFragment2 = this.owner;
                final Integer screenPosition_ = (Integer) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                baseCameraFragment2.getLogger().debug("orientation change observed: " + screenPosition_);
                CameraViewBinding cameraViewBinding2_ = baseCameraFragment2.binding;
                if (cameraViewBinding2_ != null) {
                    final CameraControlsBinding cameraControlsBinding_ = cameraViewBinding2_.controls;
                    // Unboxing here throws on a null orientation, so the observed value must be
                    // non-null.
                    final int screenPos_ = screenPosition_;
                    final ImageButton flipCameraButton_ = cameraControlsBinding_.flipCameraButton;
                    // This observer rotates only these four controls, and each gets the same
                    // position through the fragment's rotateView.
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
