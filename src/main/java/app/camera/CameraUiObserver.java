package app.camera;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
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
import com.google.android.material.snackbar.SnackbarContentLayout;
import com.google.android.material.snackbar.SnackbarManager;

import databinding.CameraControlsBinding;
import databinding.CameraViewBinding;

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
                int defaultValue_ = BaseCameraFragment.defaultValue;
                CameraViewBinding cameraViewBinding_ = baseCameraFragment.binding;
                // A null binding or a null message shows nothing. The binding is checked on each
                // change because the observer can outlive it.
                if (cameraViewBinding_ != null && str_ != null) {
                    // The start is the ConstraintLayout root, so the first pass never matches and
                    // the search always moves on to its ancestors.
                    View rootView_ = (ConstraintLayout) cameraViewBinding_.root;
                    int[] styleAttrs_ = Snackbar.SNACKBAR_CONTENT_STYLE_ATTRS;
                    // Walk up to the nearest CoordinatorLayout, or the content frame, to host the snackbar
                    ViewGroup findSuitableParent_ = null;
                    // A CoordinatorLayout or the android.R.id.content frame ends the search. Any
                    // other FrameLayout is kept as a fallback while the walk goes on upward, so
                    // the highest such frame wins if neither is found.
                    do {
                        if (rootView_ instanceof CoordinatorLayout) {
                            findSuitableParent_ = (ViewGroup) rootView_;
                            break;
                        }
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
                    // A view with no CoordinatorLayout or FrameLayout above it, such as a detached
                    // root, throws here instead of showing the message.
                    if (findSuitableParent_ == null) {
                        throw new IllegalArgumentException("No suitable parent found from the given view. Please provide a valid view.");
                    } else {
                        Context context_ = findSuitableParent_.getContext();
                        LayoutInflater layoutInflaterFrom_ = LayoutInflater.from(context_);
                        TypedArray typedArrayObtainStyledAttributes_ = context_.obtainStyledAttributes(styleAttrs_);
                        // Both attributes resolve to -1 when the theme does not define them. The
                        // Material layout is chosen only when both resolve, otherwise the older
                        // design layout is used.
                        final int buttonStyle_ = typedArrayObtainStyledAttributes_.getResourceId(0, -1);
                        int textViewStyle_ = typedArrayObtainStyledAttributes_.getResourceId(1, -1);
                        typedArrayObtainStyledAttributes_.recycle();
                        // Inflated with attachToRoot false because the Snackbar attaches its own
                        // view to the parent when shown.
                        final SnackbarContentLayout snackbarContentLayout_ = (SnackbarContentLayout) layoutInflaterFrom_.inflate((buttonStyle_ != -1) && (textViewStyle_ != -1) ? R.layout.mtrl_layout_snackbar_include : R.layout.design_layout_snackbar_include, findSuitableParent_, false);
                        final Snackbar snackbarMake_ = new Snackbar(context_, findSuitableParent_, snackbarContentLayout_, snackbarContentLayout_);
                        ((SnackbarContentLayout) snackbarMake_.view.getChildAt(0)).getMessageView().setText(str_);
                        // 0 is Snackbar.LENGTH_LONG.
                        snackbarMake_.duration = 0;
                        // Queue the snackbar with the shared manager
                        final SnackbarManager snackbarManager_ = SnackbarManager.getInstance();
                        final int duration_ = snackbarMake_.getDuration();
                        SnackbarManager.Callback callback_ = snackbarMake_.managerCallback;
                        // All queue changes happen under the manager's lock because the manager is
                        // shared by every snackbar in the process.
                        synchronized (snackbarManager_.lock) {
                            // If this snackbar is already on screen, only its duration is updated
                            // and its timeout restarted. Nothing is queued.
                            if (snackbarManager_.isCurrentSnackbarLocked(callback_)) {
                                final SnackbarManager.SnackbarRecord currentRecord_ = snackbarManager_.currentSnackbar;
                                currentRecord_.duration = duration_;
                                snackbarManager_.handler.removeCallbacksAndMessages(currentRecord_);
                                snackbarManager_.scheduleTimeoutLocked(snackbarManager_.currentSnackbar);
                                return;
                            }
                            // If it is already waiting, only the duration changes, so repeated
                            // messages never queue twice.
                            if (snackbarManager_.isNextSnackbarLocked(callback_)) {
                                snackbarManager_.nextSnackbar.duration = duration_;
                            } else {
                                snackbarManager_.nextSnackbar = new SnackbarManager.SnackbarRecord(duration_, callback_);
                            }
                            // When a current snackbar exists and starts dismissing (event 4,
                            // consecutive), the queued one appears after that dismissal. Otherwise
                            // it is shown at once.
                            if ((snackbarManager_.currentSnackbar != null) && snackbarManager_.cancelSnackbarLocked(snackbarManager_.currentSnackbar, 4)) {
                                return;
                            } else {
                                snackbarManager_.currentSnackbar = null;
                                snackbarManager_.showNextSnackbarLocked();
                                return;
                            }
                        }
                    }
                }
                return;
            }
            // Unboxing the position throws if the LiveData emits null.
            default: {
                final BaseCameraFragment baseCameraFragment2 = this.owner;
                final Integer screenPosition_ = (Integer) obj;
                int defaultValue_ = BaseCameraFragment.defaultValue;
                // Only the four control views rotate. The preview itself is left to the camera
                // layout.
                baseCameraFragment2.logger.debug("orientation change observed: " + screenPosition_);
                CameraViewBinding cameraViewBinding2_ = baseCameraFragment2.binding;
                if (cameraViewBinding2_ != null) {
                    final CameraControlsBinding cameraControlsBinding_ = (CameraControlsBinding) cameraViewBinding2_.captureControls;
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
