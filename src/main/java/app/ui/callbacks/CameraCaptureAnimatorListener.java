/*
 * Listener for a camera screen's flip animation. When the animation starts, it stops the preview,
 * opens the camera and hides the capture controls. When it ends, it shows the controls and
 * restarts the preview.
 */
package app.ui.callbacks;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixlevik.activity.CameraCaptureActivity;

public class CameraCaptureAnimatorListener extends AnimatorListenerAdapter {
  @NonNull
  public final CameraCaptureActivity activity;

  public CameraCaptureAnimatorListener(@NonNull CameraCaptureActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    activity.captureControls.setVisibility(View.VISIBLE);
    activity.startPreview();

    // A listener on a view's animator stays set for later animations, so it is cleared here to
    // keep later flip button animations from reopening the camera.
    activity.flipCameraButton.animate().setListener(null);
  }

  @Override
  public void onAnimationStart(Animator animation) {
    super.onAnimationStart(animation);
    activity.stopPreview();
    activity.openCamera();

    activity.captureControls.setVisibility(View.GONE);
  }
}
