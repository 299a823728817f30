package app.camera;

import android.util.Log;
import android.view.Display;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.ixlevik.R;
import com.ixlevik.activity.SettingsActivity;

import java.util.Objects;

import captions.CaptionDecoder;
import databinding.CameraControlsBinding;
import databinding.CameraViewBinding;
import decoder.OutputBuffer;
import video.FrameReleaseHelper;

/**
 * No kind field here: each constructor stores a different target, and each method casts it to its
 * own type. A method must only be called on the instance built for it.
 */
public final class ActionViewStateObserver implements Observer, SwitchFieldRow.OnSwitchListener, OutputBuffer.Owner, FrameReleaseHelper.DisplayHelper.Listener {
    public final Object target;

    // Clears the buffer and returns it to the decoder's pool
    @Override
    public void release(OutputBuffer buffer) {
        final CaptionDecoder decoder_ = (CaptionDecoder) this.target;
        final CaptionDecoder.CaptionOutputBuffer outputBuffer_ = (CaptionDecoder.CaptionOutputBuffer) buffer;
        Objects.requireNonNull(decoder_);
        // Flags and caption are cleared before the buffer returns to the pool, so a reused buffer
        // never carries a stale subtitle.
        outputBuffer_.flags = 0;
        outputBuffer_.subtitle = null;
        decoder_.availableOutputBuffers.add(outputBuffer_);
    }

    @Override
    public void onSwitchChanged(boolean checked) {
        final SettingsActivity settingsActivity_ = (SettingsActivity) this.target;
        if (!checked) {
            // Switching off also resets the stored limit to -1 and removes the row (GONE, 8).
            // Switching on only shows the row and keeps the stored limit.
            settingsActivity_.settings.setCellUploadLimit(-1);
            settingsActivity_.cellUploadLimitRow.setVisibility(8);
        } else {
            settingsActivity_.cellUploadLimitRow.setVisibility(0);
        }
    }

    public void onDisplayChanged(Display display) {
        final FrameReleaseHelper release_ = (FrameReleaseHelper) this.target;
        Objects.requireNonNull(release_);
        if (display != null) {
            // Refresh period in nanoseconds; the offset is 80% of it
            release_.vsyncDurationNs = (long) (1000000000.0 / display.getRefreshRate());
            // Multiplying before dividing keeps precision. At 60 Hz the duration is 16666666 ns
            // and the offset 13333332 ns.
            release_.vsyncOffsetNs = (release_.vsyncDurationNs * 80) / 100;
        } else {
            Log.w("VideoFrameReleaseHelper", "Unable to query display refresh rate");
            // Long.MIN_VALUE + 1 marks both values as unknown when no display is available.
            release_.vsyncDurationNs = -9223372036854775807L;
            release_.vsyncOffsetNs = -9223372036854775807L;
        }
    }

    @Override
    public void onChanged(Object obj) {
        final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
        final CameraOutcome actionViewStateLiveData_ = (CameraOutcome) obj;
        int defaultValue_ = BaseCameraFragment.defaultValue;
        baseCameraFragment_.logger.trace("actionViewStateLiveData change observed, state: " + actionViewStateLiveData_);
        final CameraViewBinding cameraViewBinding_ = baseCameraFragment_.binding;
        if (cameraViewBinding_ != null) {
            final CameraControlsBinding captureControls_ = (CameraControlsBinding) cameraViewBinding_.captureControls;
            if (captureControls_ != null) {
                // Flipper child 0 shows the view/cancel button, child 1 the unavailable state, and
                // child 2 the timer. A null state or any other type changes nothing.
                if (actionViewStateLiveData_ instanceof CameraOutcome.Empty) {
                    captureControls_.actionFlipper.setDisplayedChild(0);
                    captureControls_.viewOrCancelButton.setText(R.string.cancel_btn);
                    captureControls_.viewOrCancelButton.setBackground(null);
                } else if (actionViewStateLiveData_ instanceof CameraOutcome.Unavailable) {
                    captureControls_.actionFlipper.setDisplayedChild(1);
                } else if (actionViewStateLiveData_ instanceof CameraOutcome.Code) {
                    captureControls_.actionFlipper.setDisplayedChild(0);
                    // The count goes on the indicator with a badge background, and the button text
                    // is cleared so the two do not overlap.
                    captureControls_.viewOrCancelButton.setIndicatorText(String.valueOf(((CameraOutcome.Code) actionViewStateLiveData_).value));
                    captureControls_.viewOrCancelButton.setBackgroundResource(R.drawable.ic_video_count);
                    captureControls_.viewOrCancelButton.setText("");
                } else if (actionViewStateLiveData_ instanceof CameraOutcome.Message) {
                    captureControls_.actionFlipper.setDisplayedChild(2);
                    captureControls_.timer.setText(((CameraOutcome.Message) actionViewStateLiveData_).text);
                }
            }
        }
    }

    public ActionViewStateObserver(CaptionDecoder target) {
        this.target = target;
    }

    public ActionViewStateObserver(SettingsActivity target) {
        this.target = target;
    }

    public ActionViewStateObserver(FrameReleaseHelper target) {
        this.target = target;
    }

    public ActionViewStateObserver(BaseCameraFragment target) {
        this.target = target;
    }
}
