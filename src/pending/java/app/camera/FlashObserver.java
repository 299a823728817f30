package app.camera;

import android.widget.ImageButton;

import androidx.lifecycle.Observer;

import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.rtsp.RtspMediaPeriod;
import com.google.android.exoplayer2.source.rtsp.RtspMediaSource;
import com.otaliastudios.cameraview.CameraView;

import cameracontrols.FlashMode;
import categories.CategorySearch;
import databinding.CameraControlsBinding;
import databinding.CameraViewBinding;
import eventstore.StoreTaskRunner;
import playback.SourceController;
import sync.SyncGuard;

/**
 * One observer type that serves several owners. The constructor fixes kind to the owner's type,
 * and each method casts target to the type that goes with the kind it handles.
 */
public final class FlashObserver implements Observer, EditTextFieldRow.ChangeListener, CategorySearch.SearchListener, SyncGuard.CriticalSection,
        MediaSource.MediaSourceCaller, RtspMediaPeriod.Listener {
    public final int kind;
    public final Object target;

    @Override
    public void onChanged(Object obj) {
        // Kind 0 comes from BaseCameraFragment and kind 1 from CameraViewFragment. Only these two
        // reach here through LiveData.
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
                final Boolean flashSupported_ = (Boolean) obj;
                int defaultValue_ = BaseCameraFragment.defaultValue;
                baseCameraFragment_.logger.debug("flashSupported change observed, flashSupported: " + flashSupported_);
                CameraViewBinding cameraViewBinding_ = baseCameraFragment_.binding;
                // Any missing link in binding, controls or button leaves the button untouched
                // instead of throwing.
                ImageButton flashButton_ = null;
                if (cameraViewBinding_ != null) {
                    CameraControlsBinding captureControls_ = (CameraControlsBinding) cameraViewBinding_.captureControls;
                    if (captureControls_ != null) {
                        flashButton_ = captureControls_.flashButton;
                    }
                }
                if (flashButton_ != null) {
                    // INVISIBLE (4) rather than GONE, so the button keeps its space and the
                    // control row does not shift.
                    flashButton_.setVisibility(flashSupported_.booleanValue() ? 0 : 4);
                }
                return;
            }
            default: {
                final CameraViewFragment cameraViewFragment_ = (CameraViewFragment) this.target;
                final Boolean flashOn_ = (Boolean) obj;
                int xorFlag_ = CameraViewFragment.DRAWABLE_XOR_FLAG;
                cameraViewFragment_.logger.debug("flash signal observed, on: " + flashOn_);
                CameraView cameraView_ = cameraViewFragment_.cameraView;
                if (cameraView_ != null) {
                    // TORCH keeps the light on continuously rather than firing once per photo.
                    cameraView_.setFlash(flashOn_.booleanValue() ? FlashMode.TORCH : FlashMode.OFF);
                    CameraViewModel2 viewModel_ = cameraViewFragment_.getViewModel();
                    // The value is read back from the view rather than the one requested, so the
                    // view model reflects what the camera accepted.
                    FlashMode flash_ = cameraView_.getFlash();
                    viewModel_.onFlashChanged(flash_);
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

    public FlashObserver(RtspMediaSource target) {
        this.kind = 6;
        this.target = target;
    }

    public FlashObserver(StoreTaskRunner target) {
        this.kind = 4;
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

    public FlashObserver(SourceController target) {
        this.kind = 5;
        this.target = target;
    }

    /**
     * Used only by the StoreTaskRunner instance. The runner's task runs as the guarded section,
     * and its result is passed back unchanged.
     */
    @Override
    public Object execute() {
        return ((StoreTaskRunner) this.target).runTask();
    }
}
