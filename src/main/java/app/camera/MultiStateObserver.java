/*
 * Dispatches to one of several callbacks chosen by constructor. They are a switch listener for the
 * high resolution setting, a task continuation that releases a CountDownLatch, and LiveData
 * observers for zoom control visibility, for starting and stopping video recording, and for a
 * found agency. onChanged handles kinds 0 and 1 separately and sends every other kind to the
 * EnterAgencyActivity branch. So instances built from a SettingsActivity or a CountDownLatch must
 * only be used through their own callback.
 */
package app.camera;

import android.view.View;

import androidx.lifecycle.Observer;

import com.tellevel.android.mobile_camera.CaptureMode;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.tellevel.mobile.auth.model.Agency;
import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.ixlevik.activity.SettingsActivity;
import com.otaliastudios.cameraview.CameraView;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.concurrent.CountDownLatch;

import app.camera.databinding.CameraViewBinding;

public final class MultiStateObserver implements Observer, SwitchFieldRow.OnSwitchListener, Continuation {
    public final int kind;
    public final Object target;

    @Override
    public void onSwitchChanged(boolean checked) {
        ((SettingsActivity) this.target).highResolutionSettings.setHighResEnabled(checked);
    }

    @Override
    public Object then(Task task) {
        // The task is never inspected, so the latch is counted down whether it succeeded or
        // failed. Returning null passes no value on to the next step.
        final CountDownLatch countDownLatch_ = (CountDownLatch) this.target;
        countDownLatch_.countDown();
        return null;
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
                final Boolean zoomVisibility_ = (Boolean) obj;
                int defaultValue_ = BaseCameraFragment.DEFAULT_VALUE;
                // VISIBLE or INVISIBLE. Hidden zoom views keep their layout space. A null
                // value throws on unboxing.
                if (zoomVisibility_) {
                    CameraViewBinding baseCameraBinding_ = baseCameraFragment_.binding;
                    if (baseCameraBinding_ != null) {
                        baseCameraBinding_.zoomSlider.setVisibility(View.VISIBLE);
                        baseCameraBinding_.lessZoom.setVisibility(View.VISIBLE);
                        baseCameraBinding_.moreZoom.setVisibility(View.VISIBLE);
                    }
                } else {
                    CameraViewBinding baseCameraBinding_ = baseCameraFragment_.binding;
                    if (baseCameraBinding_ != null) {
                        baseCameraBinding_.zoomSlider.setVisibility(View.INVISIBLE);
                        baseCameraBinding_.lessZoom.setVisibility(View.INVISIBLE);
                        baseCameraBinding_.moreZoom.setVisibility(View.INVISIBLE);
                    }
                }
                return;
            }
            case 1: {
                final CameraViewFragment cameraViewFragment_ = (CameraViewFragment) this.target;
                final Boolean recording_ = (Boolean) obj;
                int xorFlag_ = CameraViewFragment.DEFAULT_VALUE;
                // The Boolean is logged before it is unboxed below, so a null value is still
                // logged before it throws.
                cameraViewFragment_.getLogger().debug("recording signal observed, recording: " + recording_);
                CameraView cameraView_ = cameraViewFragment_.getCameraView();
                if (cameraView_ != null) {
                    if (recording_) {
                        // The output file is created first. The video max size is then set from
                        // the result sink's getMaxDurationMillis value, before the file is checked
                        // for null.
                        File recordingFile_ = cameraViewFragment_.getViewModel().getResultSink().createOutputFile(CaptureMode.VIDEO);
                        cameraView_.setVideoMaxSize(cameraViewFragment_.getViewModel().getResultSink().getMaxDurationMillis());
                        final StringBuilder sb_ = new StringBuilder();
                        sb_.append("max allowed video size: ");
                        // The log divides the max size by 1E06, so 50000000 is logged as 50.0mb.
                        sb_.append(cameraView_.getVideoMaxSize() / 1E06F);
                        sb_.append("mb");
                        cameraViewFragment_.getLogger().info(sb_.toString());
                        // A null file throws here, after the max size has already been applied to
                        // the camera view.
                        if (recordingFile_ == null) {
                            throw new IllegalStateException("file and fileDescriptor are both null.");
                        } else {
                            // The camera reports the start and end to its listeners on the main
                            // thread.
                            cameraView_.takeVideo(recordingFile_);
                        }
                    } else {
                        // This branch calls stopVideo without first checking isTakingVideo.
                        cameraView_.stopVideo();
                    }
                }
                return;
            }
            default: {
                final EnterAgencyActivity enterAgencyActivity_ = (EnterAgencyActivity) this.target;
                final Agency agency_ = (Agency) obj;
                int defaultZero_ = EnterAgencyActivity.DEFAULT_ZERO;
                // The agency is passed straight to the activity without any checks.
                enterAgencyActivity_.onAgencyFound(agency_);
                return;
            }
        }
    }

    public MultiStateObserver(EnterAgencyActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public MultiStateObserver(SettingsActivity target) {
        this.kind = 3;
        this.target = target;
    }

    public MultiStateObserver(CountDownLatch target) {
        this.kind = 5;
        this.target = target;
    }

    public MultiStateObserver(BaseCameraFragment target) {
        this.kind = 0;
        this.target = target;
    }

    public MultiStateObserver(CameraViewFragment target) {
        this.kind = 1;
        this.target = target;
    }
}
