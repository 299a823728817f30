package app.camera;

import android.database.Cursor;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.lifecycle.Observer;

import com.tellevel.android.mobile_camera.CaptureMode;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.tellevel.mobile.auth.model.Agency;
import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;
import com.ixlevik.activity.SettingsActivity;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.VideoResult;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;

import concurrency.TaskUtils;
import databinding.CameraViewBinding;
import eventstore.SqlEventStore;
import tasks.PendingTask;
import tasks.TaskContinuation;
import transport.PayloadEncoding;
import videotasks.VideoStartedTask;
import videotasks.VideoStoppedTask;

/**
 * Multi-owner callback. The constructor sets kind and the target type, and each interface method
 * assumes the target that goes with it.
 */
public final class MultiStateObserver implements Observer, SwitchFieldRow.OnSwitchListener, SqlEventStore.Function, TaskContinuation {
    public final int kind;
    public final Object target;

    // Groups the metadata rows of the cursor by event id
    @Override
    public Object apply(Object obj) {
        // Fills the passed map in place. The return value is always null, so callers read the
        // result from the map.
        final Map map_ = (Map) this.target;
        final Cursor cursor_ = (Cursor) obj;
        PayloadEncoding encoding_ = SqlEventStore.DEFAULT_ENCODING;
        while (cursor_.moveToNext()) {
            // Column 0 is the event id, and columns 1 and 2 become the metadata pair. The long is
            // boxed to Long, so the map's keys must be Long for lookups to match.
            final long cursorId_ = cursor_.getLong(0);
            Set valueCollection_ = (Set) map_.get(cursorId_);
            if (valueCollection_ == null) {
                // The set is created on first sight of an id. A HashSet keeps one entry per equal
                // Metadata.
                valueCollection_ = new HashSet();
                map_.put(cursorId_, valueCollection_);
            }
            final SqlEventStore.Metadata dbSetting_ = new SqlEventStore.Metadata(cursor_.getString(1), cursor_.getString(2), null);
            valueCollection_.add(dbSetting_);
        }
        return null;
    }

    @Override
    public void onSwitchChanged(boolean checked) {
        ((SettingsActivity) this.target).highResolutionSettings.setEnabled(checked);
    }

    @Override
    public Object then(PendingTask task) {
        final CountDownLatch countDownLatch_ = (CountDownLatch) this.target;
        final ExecutorService executorService_ = TaskUtils.CONTINUATION_EXECUTOR;
        // Counts down whatever the task's outcome, so a waiter is released even when the task
        // failed.
        countDownLatch_.countDown();
        return null;
    }

    @Override
    public void onChanged(Object obj) {
        switch (this.kind) {
            case 0: {
                final BaseCameraFragment baseCameraFragment_ = (BaseCameraFragment) this.target;
                final Boolean zoomVisibility_ = (Boolean) obj;
                int defaultValue_ = BaseCameraFragment.defaultValue;
                // VISIBLE (0) or INVISIBLE (4). Hidden zoom views keep their layout space. A null
                // value throws on unboxing.
                if (zoomVisibility_) {
                    CameraViewBinding baseCameraBinding_ = baseCameraFragment_.binding;
                    if (baseCameraBinding_ != null) {
                        ((AppCompatSeekBar) baseCameraBinding_.zoomSeekBar).setVisibility(0);
                        ((ImageView) baseCameraBinding_.zoomIconStart).setVisibility(0);
                        ((ImageView) baseCameraBinding_.zoomIconEnd).setVisibility(0);
                    }
                } else {
                    CameraViewBinding baseCameraBinding_ = baseCameraFragment_.binding;
                    if (baseCameraBinding_ != null) {
                        ((AppCompatSeekBar) baseCameraBinding_.zoomSeekBar).setVisibility(4);
                        ((ImageView) baseCameraBinding_.zoomIconStart).setVisibility(4);
                        ((ImageView) baseCameraBinding_.zoomIconEnd).setVisibility(4);
                    }
                }
                return;
            }
            case 1: {
                final CameraViewFragment cameraViewFragment_ = (CameraViewFragment) this.target;
                final Boolean recording_ = (Boolean) obj;
                int xorFlag_ = CameraViewFragment.DRAWABLE_XOR_FLAG;
                cameraViewFragment_.logger.debug("recording signal observed, recording: " + recording_);
                CameraView cameraView_ = cameraViewFragment_.cameraView;
                if (cameraView_ != null) {
                    if (recording_) {
                        // The file is created before recording starts. The size cap comes from the
                        // same storage, so each recording is limited to what storage allows.
                        File recordingFile_ = cameraViewFragment_.getViewModel().storage.createFile(CaptureMode.VIDEO);
                        cameraView_.setVideoMaxSize(cameraViewFragment_.getViewModel().storage.getMaxVideoSize());
                        final StringBuilder sb_ = new StringBuilder();
                        sb_.append("max allowed video size: ");
                        // The cap is in bytes and is logged in decimal megabytes: 500000000 logs
                        // as 500.0mb.
                        sb_.append(cameraView_.getVideoMaxSize() / 1E06F);
                        sb_.append("mb");
                        cameraViewFragment_.logger.info(sb_.toString());
                        final VideoResult.Stub stub_ = new VideoResult.Stub();
                        // A null file throws before the engine is touched, so no recording starts.
                        if (recordingFile_ == null) {
                            throw new IllegalStateException("file and fileDescriptor are both null.");
                        } else {
                            cameraView_.mCameraEngine.takeVideo(stub_, recordingFile_, null);
                            // The started and stopped notices are posted to the UI handler so
                            // listeners run on the main thread after the engine call returns.
                            cameraView_.mUiHandler.post(new VideoStartedTask(cameraView_));
                        }
                    } else {
                        cameraView_.mCameraEngine.stopVideo();
                        cameraView_.mUiHandler.post(new VideoStoppedTask(cameraView_));
                    }
                }
                return;
            }
            default: {
                final EnterAgencyActivity enterAgencyActivity_ = (EnterAgencyActivity) this.target;
                final Agency agency_ = (Agency) obj;
                int defaultZero_ = EnterAgencyActivity.DEFAULT_ZERO;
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

    public MultiStateObserver(Map target) {
        this.kind = 4;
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
