/*
 * Runs an audio recording screen that binds to AudioRecorderService while resumed, starts, mutes
 * and finalizes takes through the service's recorder, and imports each finished file as evidence.
 * Recorder state changes arrive through a static ActivityRecordingListener whose activity
 * reference is set in onCreate and cleared in onDestroy, so a recording that outlives one activity
 * instance reports to the next. updateUi maps the recorder state onto the buttons, timestamps and
 * waveform, and a Handler-posted runnable refreshes elapsed time and amplitude while recording.
 * Content ids of imported recordings survive recreation through saved state and become the
 * activity result in finish, while finishAfterStop makes a finished take close the screen instead
 * of resetting the recorder.
 */
package com.ixlevik.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import analytics.Analytics;
import analytics.AnalyticsProperty;

import com.google.common.primitives.Longs;

import app.ui.callbacks.ResultDelegateActivity;

import app.capture.CaptureSource;
import app.capture.Evidence;

import com.tellevel.mobile.sdk.ui_components.AmplitudeWaveFormView;
import com.tellevel.mobile.sdk.ui_components.ButtonWithIndicator;
import com.tellevel.mobile.sdk.ui_components.CaptureButton;
import com.ixlevik.EvidenceManager;
import com.ixlevik.LocationTracker;
import com.ixlevik.R;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.service.AudioRecorderService;

import dagger.android.AndroidInjection;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.evidence.EvidenceMetrics;

import recorder.AudioRecorder;

import app.launch.ServiceBinder;

import anim.ActivityTransitions;

import app.util.AppUtils;
import app.util.FileUtils;
import app.util.TimeUtils;

public class AudioCaptureActivity
    extends ResultDelegateActivity
    implements AudioRecorder.StateListener, View.OnClickListener {

    public final Logger logger = LoggerFactory.getLogger("AudioCaptureActivity");
    public AudioRecorderService recorderService;
    public boolean serviceBound = false;
    public CaptureButton captureButton;
    public ButtonWithIndicator finishButton;
    /**
     * Created with no explicit Looper, so it binds to the looper of the thread constructing the
     * activity and runs waveformUpdater on that thread.
     */
    public Handler waveformHandler = new Handler();
    /**
     * Set by finishOrStopRecording when leaving during RECORDING or FINISHING; when the recorder
     * later reports FINISHED, onRecordingStateChanged calls finish instead of resetting the
     * recorder. Kept across recreation through saved state.
     */
    public boolean finishAfterStop = false;
    public String lastFileName;
    /**
     * Used by updateUi to render recorderService.getDuration(), wrapped in a Date, into the
     * time_label string.
     */
    public static final SimpleDateFormat TIMESTAMP_FORMAT = new SimpleDateFormat("HH:mm:ss", Locale.US);

    public TextView elapsedTimeView, startedTimeView;
    public AmplitudeWaveFormView waveformView;
    public ViewSwitcher rightControlSwitcher;
    public ImageButton muteButton;

    /**
     * True while waveformUpdater is posted; it keeps updateUi from posting a second update chain
     * and lets stopUiUpdates skip removal when nothing is pending.
     */
    public boolean updateScheduled;

    /**
     * Static so it outlives any one activity instance: onClick gives it to the service as
     * stateListener, and each new instance re-points its activity field in onCreate, so callbacks
     * from an in-progress recording reach the current screen.
     */
    public static ActivityRecordingListener retainedListener;
    /**
     * Content ids of evidence imported from takes finished on this screen; drives the finish
     * button's count indicator and becomes the capture_ids result.
     */
    public List<Long> captureIds = new ArrayList<>();

    @Inject
    public EvidenceManager storageDirectoryProvider;
    @Inject
    public MobileConfigManager<CaptureConfig> configManager;
    @Inject
    public Analytics analyticsTracker;
    @Inject
    public LocationTracker screenWakeLock;

    /**
     * Reached through retainedListener on recorder transitions. Only FINISHED does more than
     * refresh the UI: it imports the output file with the service's duration, records metrics,
     * remembers the content id, then either closes the screen or resets the recorder for another
     * take.
     */
    @Override
    public void onRecordingStateChanged(
        AudioRecorder.RecorderState previousState, AudioRecorder.RecorderState newState
    ) {
        logger.debug("Recording state changed from {} to {} mute: {}", previousState, newState,
            recorderService.isRecorderActive());

        if (newState == AudioRecorder.RecorderState.FINISHED) {
            String fileName = recorderService.recorder.getOutputPath();
            logger.debug("#onRecordingFinished: " + fileName);
            lastFileName = fileName;
            File outFile = new File(fileName);

            logger.info("saving audio recording " + outFile);

            // A missing or empty capture_source extra falls back to CAPTURE_MENU; any other value
            // must be a CaptureSource constant name, because valueOf throws
            // IllegalArgumentException for anything else.
            String captureSourceExtra = getIntent().getStringExtra("capture_source");
            CaptureSource captureSource =
                CaptureSource.valueOf(AppUtils.isEmpty(captureSourceExtra) ? "CAPTURE_MENU" : captureSourceExtra);

            // import the recording as evidence
            Evidence evidence =
                storageDirectoryProvider.importFile(outFile, recorderService.getDuration(), false);
            // A null import result skips both the metrics and the id, so that take does not count
            // toward the returned result.
            if (evidence != null) {
                EvidenceMetrics.addCapturedMetrics(analyticsTracker, captureSource, evidence, evidence.getFileSize(),
                    evidence.durationSeconds, recorderService.recorder.getPausedDurationMs());
            }

            if (evidence != null) {
                captureIds.add(evidence.contentId);
            }

            if (finishAfterStop) {
                // Immediately finish once encoding has finished
                finish();

            } else {
                // allow another recording to start by resetting the recorder
                recorderService.recorder.reset();
            }
            updateUi();
        } else {
            updateUi();
        }
    }

    /**
     * Shows the error's message in a long toast, then lets updateUi derive the controls from
     * whatever state the recorder now reports.
     */
    @Override
    public void onRecordingError(String path, Throwable error) {
        Toast.makeText(getApplicationContext(), getString(R.string.audio_recording_error, error.getMessage()),
            Toast.LENGTH_LONG)
            .show();
        updateUi();
    }

    /**
     * Builds the result before the superclass closes the activity: RESULT_CANCELED when nothing
     * was captured, otherwise RESULT_OK with the ids as a long[] under capture_ids. For example,
     * two imported takes give an array of length 2 and a Captured property of 2.
     */
    @Override
    public void finish() {
        // set result to pass up chain
        if (captureIds.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            Intent intent = new Intent();
            intent.putExtra("capture_ids", Longs.toArray(captureIds));
            setResult(RESULT_OK, intent);
        }

        analyticsTracker.trackEventWithProperty("Capture Audio Finished",
            new AnalyticsProperty("Captured", captureIds.size()));

        super.finish();
        // The close animation is set after super.finish so it replaces the default exit
        // transition.
        ActivityTransitions transition = ActivityTransitions.forClose();
        overridePendingTransition(transition.enterAnim, transition.exitAnim);
    }

    /**
     * Confirmation shown by onBackPressed while recording: the negative button only cancels the
     * dialog so recording continues, the positive button asks the host to stop and finish. The
     * host must be an AudioCaptureActivity because getActivity is cast to it.
     */
    public static class ConfirmStopRecordingDialog extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final AudioCaptureActivity audioActivity = (AudioCaptureActivity) getActivity();
            return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.alert_dialog_recording_in_progress_title))
                .setMessage(getString(R.string.alert_dialog_recording_in_progress_detail))
                .setCancelable(true)
                .setNegativeButton(getString(R.string.alert_dialog_continue_recording_btn),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }
                )
                .setPositiveButton(getString(R.string.alert_dialog_save_recording_btn),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // With no bound service the tap only dismisses the dialog.
                            if (audioActivity.recorderService != null) {
                                audioActivity.finishOrStopRecording();
                            }
                        }
                    }
                )
                .setIcon(android.R.drawable.ic_dialog_info)
                .create();
        }
    }

    /**
     * The switcher toggles between two children, so showNext runs only when the finish button is
     * not already in front; repeated calls therefore leave it showing.
     */
    public final void showFinishButton(boolean enabled) {
        finishButton.setVisibility(View.VISIBLE);
        finishButton.setEnabled(enabled);
        if (rightControlSwitcher.getCurrentView() != finishButton) {
            rightControlSwitcher.showNext();
        }
    }

    public final void hideMuteButton() {
        muteButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        logger.info("onBackPressed()");
        // While RECORDING, back asks for confirmation, and the tag lookup keeps a second dialog
        // from stacking on one already added. Every other state, including no bound service, goes
        // through finishOrStopRecording.
        if (recorderService != null && AudioRecorder.RecorderState.RECORDING == recorderService.getRecorderState()) {
            // If we're currently recording, make sure the user really wants to finish. Just display an alert dialog
            Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
            if (prev == null || !prev.isAdded()) {
                new ConfirmStopRecordingDialog().show(getSupportFragmentManager(), "dialog");
            }
        } else {
            finishOrStopRecording();
        }
    }

    @Override
    public void onClick(View v) {
        // The state is read once and shared by the capture and mute branches.
        AudioRecorder.RecorderState recorderState = recorderService.getRecorderState();
        switch (v.getId()) {
            case R.id.capture_btn:
                // The capture button toggles: in RECORDING it finalizes the current file, and the
                // FINISHED callback then imports it; in any other state it starts a new take.
                if (AudioRecorder.RecorderState.RECORDING == recorderState) {
                    logger.info("finish pressed");
                    logger.debug("#finishRecording");
                    // stop: Stop/Finalize the file
                    recorderService.recorder.finish();
                } else {
                    logger.info("start pressed");

                    logger.debug("startRecording()");
                    // start: Start a new recording
                    screenWakeLock.requestLocationUpdates();

                    // Each take gets a fresh name in the temp directory built from the current
                    // epoch milliseconds, in the form AUDIO-<millis>.mp4.
                    String baseFileName = new File(storageDirectoryProvider.getTempDir(),
                        "AUDIO" + "-" + System.currentTimeMillis() + ".mp4").getAbsolutePath();

                    lastFileName = baseFileName;
                    // The static listener is attached before start so state callbacks go to
                    // whichever activity instance is current rather than to this one directly.
                    recorderService.stateListener = retainedListener;
                    recorderService.recorder.start(recorderService, baseFileName);
                    // Finish stays disabled until updateUi re-enables it in READY, FINISHED or
                    // ERROR.
                    finishButton.setEnabled(false);
                }
                break;
            case R.id.mute_button:
                logger.info("mute pressed");
                // Mute toggling acts only while RECORDING; isRecorderActive picks whether mute or
                // unmute is called.
                if (AudioRecorder.RecorderState.RECORDING == recorderState) {
                    if (!recorderService.isRecorderActive()) {
                        recorderService.recorder.mute();
                    } else {
                        recorderService.recorder.unmute();
                    }
                }
                break;
            case R.id.finish_btn:
                // The finish button reuses back-press handling, including the confirmation dialog
                // while recording.
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("#onCreate restoring: {}", (savedInstanceState != null));
        // Injection runs before super.onCreate, the order dagger-android expects for activities,
        // so injected fields exist for the rest of onCreate.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);

        // The listener is created once per process and re-pointed at the newest instance, so a
        // take started by an earlier instance reports to this one.
        if (retainedListener == null) {
            retainedListener = new ActivityRecordingListener();
        }
        retainedListener.activity = this;

        if (savedInstanceState != null) { // restore UI state
            lastFileName = savedInstanceState.getString("mLastFileName", null);
            finishAfterStop = savedInstanceState.getBoolean("mFinishAfterStop", false);
            // capture_ids is written only when non-empty, so its absence leaves the field's empty
            // list in place.
            if (savedInstanceState.containsKey("capture_ids")) {
                long[] savedIds = savedInstanceState.getLongArray("capture_ids");
                // Copied into an ArrayList because Longs.asList returns a fixed-size view that
                // later add calls would reject.
                captureIds = new ArrayList<>(savedIds.length == 0
                    ? Collections.<Long>emptyList() : Longs.asList(savedIds));
            }
        }

        setContentView(R.layout.audio_recorder_activity);

        captureButton = (CaptureButton) findViewById(R.id.capture_btn);
        captureButton.setOnClickListener(this);
        captureButton.setShowRecordingWhileSelected(true);

        rightControlSwitcher = (ViewSwitcher) findViewById(R.id.right_control_switcher);

        finishButton = (ButtonWithIndicator) findViewById(R.id.finish_btn);
        finishButton.setOnClickListener(this);

        muteButton = (ImageButton) findViewById(R.id.mute_button);
        muteButton.setVisibility(View.INVISIBLE);
        muteButton.setOnClickListener(this);

        // The layout also holds camera and flash controls, which are hidden on this screen.
        findViewById(R.id.camera_control).setVisibility(View.GONE);
        ((LinearLayout) findViewById(R.id.flash_choice_container)).setVisibility(View.GONE);

        elapsedTimeView = (TextView) findViewById(R.id.elapsed_timestamp);
        startedTimeView = (TextView) findViewById(R.id.started_timestamp);

        waveformView = (AmplitudeWaveFormView) findViewById(R.id.waveform);

        // The finish button starts as Cancel; updateUi swaps the label for a count indicator once
        // something is captured.
        finishButton.setText(getResources().getString(R.string.cancel_btn));

        analyticsTracker.trackScreen("Capture Audio");

        // Request code 1; onRequestPermissionsResult re-checks the permission and closes the
        // screen if it is still missing.
        if (!resultHandler.hasPermission("android.permission.RECORD_AUDIO")) {
            resultHandler.requestPermission("android.permission.RECORD_AUDIO", 1);
        }

        if (finishAfterStop &&
            recorderService != null &&
            recorderService.getRecorderState() == AudioRecorder.RecorderState.FINISHED) {

            finish();
        }
    }

    @Override
    public void onDestroy() {
        logger.debug("#onDestroy");
        super.onDestroy();

        // onPause normally unbinds first and leaves serviceBound false, so the unbind below covers
        // only the case where it did not.
        stopUiUpdates();

        // Clear the static listener's reference to this instance
        retainedListener.activity = null;

        if (serviceBound) {
            logger.debug("unbinding audio recorder service");
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.info("onNewIntent called with intent: {}", intent);
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the capture_source lookup when a take
        // finishes, see the newest intent.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        logger.debug("#onPause");
        super.onPause();
        if (recorderService != null) {
            // Only an idle service is stopped; while RECORDING or FINISHING the started service is
            // left running after unbinding, so the take can complete and report through
            // retainedListener.
            if (recorderService.getRecorderState() != AudioRecorder.RecorderState.RECORDING &&
                recorderService.getRecorderState() != AudioRecorder.RecorderState.FINISHING) {
                recorderService.stopSelf();
            }
        }

        if (serviceBound) {
            logger.debug("unbinding audio recorder service");
            unbindService(serviceConnection);
            serviceBound = false;
        }

        stopUiUpdates();
        // Pairs with requestLocationUpdates in onResume and when a take starts.
        screenWakeLock.disconnect();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
        String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any permission result re-checks RECORD_AUDIO whatever the request code; if it is
        // missing, a toast is shown and finish returns whatever ids were collected.
        if (!resultHandler.hasPermission("android.permission.RECORD_AUDIO")) {
            logger.info("permission not granted for audio capture");
            Toast.makeText(getApplicationContext(),
                getString(R.string.error_record_audio_permission_required), Toast.LENGTH_LONG)
                .show();
            finish();
        }
    }

    @Override
    public void onResume() {
        logger.debug("#onResume");
        super.onResume();

        // Config is re-read on each resume; when audio capture is disabled the screen closes
        // before the service is started or bound.
        if (!configManager.loadConfig().allowCaptureAudio()) {
            finish();   // Audio capture is not allowed!
            return;
        }

        logger.debug("binding audio recorder service");
        Intent rsIntent = new Intent(this, AudioRecorderService.class);
        // startService before bindService gives the service a started lifetime, so it survives the
        // unbind in onPause; the binding then delivers recorderService through serviceConnection.
        startService(rsIntent);
        serviceBound = bindService(rsIntent, serviceConnection, Context.BIND_AUTO_CREATE);

        getApplicationContext();
        if (!FileUtils.isExternalStorageMounted()) {
            AppUtils.showStorageUnavailableDialog(this);
        }

        updateUi();

        screenWakeLock.requestLocationUpdates();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Skipped when empty, which onCreate relies on to keep its default list.
        if (!captureIds.isEmpty()) {
            outState.putLongArray("capture_ids", Longs.toArray(captureIds));
        }

        outState.putBoolean("mFinishAfterStop", finishAfterStop);
        outState.putString("mLastFileName", lastFileName);
    }

    /**
     * Attempts to safely stop any recording session, if one exists, prior to calling {@link AudioCaptureActivity#finish()}.
     */
    public final void finishOrStopRecording() {

        //If the recorder service has not been bound and setup, just finish
        if (recorderService == null || (recorderService.getRecorderState() != AudioRecorder.RecorderState.RECORDING
            && recorderService.getRecorderState() != AudioRecorder.RecorderState.FINISHING)) {
            // Covers no service and any state other than RECORDING or FINISHING; the result
            // carries whatever ids were captured so far.
            finish();
        } else if (recorderService.getRecorderState() == AudioRecorder.RecorderState.FINISHING) {
            // Already finalizing: finish once the recorder reports FINISHED
            finishAfterStop = true;
        } else {
            // Else stop and finish
            finishAfterStop = true;
            logger.debug("#finishRecording");
            // Once the recorder reports FINISHED, onRecordingStateChanged sees finishAfterStop and
            // calls finish instead of resetting.
            recorderService.recorder.finish();
        }
    }

    /**
     * Repeated calls are no-ops thanks to the flag, and clearing it lets updateUi post
     * waveformUpdater again on the next RECORDING.
     */
    public final void stopUiUpdates() {
        if (!updateScheduled) {
            return;
        }
        updateScheduled = false;
        waveformHandler.removeCallbacks(waveformUpdater);
    }

    /**
     * Returns early until both the views exist and the service is bound, then sets the controls
     * per state and applies a common tail: started time, finish button label or count, mute icon
     * and waveform mute state.
     */
    public final void updateUi() {
        if (captureButton == null) {
            logger.warn("Can't update UI; view not setup yet");
            return;
        }

        if (recorderService == null) {
            logger.warn("Recorder Service was null; can't update audio activity UI");
            return;
        }

        AudioRecorder.RecorderState state = recorderService.getRecorderState();
        // This value picks the mute icon and the waveform's mute state at the end.
        boolean mute = recorderService.isRecorderActive();
        logger.debug("#updateUI recorder state: {} muted: {} duration: {}", state, mute,
            recorderService.recorder.getDuration());
        switch (state) {
            case FINISHED:
            case READY:
                // Indicate that we are in waiting to (re)start recording mode
                waveformView.reset();

                stopUiUpdates();
                startedTimeView.setVisibility(View.INVISIBLE);
                elapsedTimeView.setText(R.string.timestamp_start_mm_ss);
                captureButton.setEnabled(true);
                captureButton.setSelected(false);

                hideMuteButton();

                showFinishButton(true);
                break;
            case FINISHING: // the recorder thread is now processing the end of recording
                stopUiUpdates();

                captureButton.setEnabled(false);

                finishButton.setVisibility(View.VISIBLE);
                finishButton.setEnabled(false);
                // Moves the switcher off the finish button, the reverse of showFinishButton, so
                // the other child shows while finishing.
                if (rightControlSwitcher.getCurrentView() == finishButton) {
                    rightControlSwitcher.showNext();
                }

                hideMuteButton();
                break;
            case RECORDING: // recording audio and writing data to file
                // Update the UI for the RECORDING state
                waveformView.start();
                // Keeps a single waveformUpdater chain running even though updateUi runs on every
                // RECORDING callback.
                if (!updateScheduled) {
                    updateScheduled = true;
                    waveformHandler.post(waveformUpdater);
                }

                startedTimeView.setVisibility(View.VISIBLE);
                startedTimeView.setText(
                    getString(R.string.time_label,
                        TIMESTAMP_FORMAT.format(new Date(recorderService.getDuration()))));

                captureButton.setSelected(true);
                finishButton.setEnabled(false);

                finishButton.setVisibility(View.INVISIBLE);

                muteButton.setVisibility(View.VISIBLE);
                break;
            case ERROR:
                // no further recording possible; only allow leaving the screen
                stopUiUpdates();

                captureButton.setEnabled(false);
                captureButton.setSelected(false);
                captureButton.setVisibility(View.INVISIBLE);

                finishButton.setEnabled(true);
                showFinishButton(true);

                hideMuteButton();
                break;
            default:
                // Any state without a case above throws, so a new recorder state needs a case
                // here.
                throw new UnsupportedOperationException("State " + state.toString() + " not supported.");
        }

        // Runs after the switch, so in any state with a positive duration the started label text
        // is overwritten, even where the view was hidden above.
        if (recorderService.getDuration() > 0) {
            Date durationDate = new Date(recorderService.getDuration());
            startedTimeView.setText(
                getString(R.string.time_label,
                    TIMESTAMP_FORMAT.format(durationDate)));
        }

        // No captures shows the Cancel label with no background; otherwise the label is cleared
        // and the count icon shows the number of ids, for example 3 after three imported takes.
        if (captureIds.isEmpty()) {
            finishButton.setText(getResources().getString(R.string.cancel_btn));
            finishButton.setBackground(null);
        } else {
            finishButton.setText("");
            finishButton.setBackgroundResource(R.drawable.ic_audio_count);
            finishButton.setIndicatorText(captureIds.size());
        }

        int muteButtonRes = (mute ? R.drawable.ic_mute_active : R.drawable.ic_mute_inactive);
        muteButton.setImageDrawable(
            getResources().getDrawable(muteButtonRes, getTheme()));

        waveformView.changeMuteState(mute);
    }

    /**
     * Supplies recorderService from the ServiceBinder and refreshes the UI; on disconnect the
     * waveform loop is stopped before the reference is cleared, because waveformUpdater
     * dereferences recorderService on every run.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            logger.debug("AudioCaptureActivity::onServiceConnected()");
            ServiceBinder binder = (ServiceBinder) service;
            recorderService = (AudioRecorderService) binder.getService();
            updateUi();
        }

        public void onServiceDisconnected(ComponentName className) {
            logger.error("onServiceDisconnected -- shouldn't happen");
            stopUiUpdates();
            recorderService = null;
            updateUi();
            Toast.makeText(getApplicationContext(), getString(R.string.error_service_disconnected),
                Toast.LENGTH_SHORT)
                .show();
        }
    };

    /**
     * Reposts itself every 33 ms until stopUiUpdates removes it, each run showing the recorder's
     * duration and appending one amplitude sample to the waveform.
     */
    public Runnable waveformUpdater = new Runnable() {

        @Override
        public void run() {

            String duration = TimeUtils.formatDuration(recorderService.recorder.getDuration());
            elapsedTimeView.setText(duration);

            waveformView.add(recorderService.recorder.getAmplitude());

            waveformHandler.postDelayed(this, 33);
        }
    };

    /**
     * Forwards recorder callbacks to the attached activity and drops them while none is attached,
     * as between onDestroy and the next onCreate.
     */
    public static class ActivityRecordingListener implements AudioRecorder.StateListener {

        public AudioCaptureActivity activity;

        @Override
        public void onRecordingStateChanged(
            AudioRecorder.RecorderState oldState, AudioRecorder.RecorderState newState) {
            if (activity != null) {
                activity.onRecordingStateChanged(oldState, newState);
            }
        }

        @Override
        public void onRecordingError(String path, Throwable error) {
            if (activity != null) {
                activity.onRecordingError(path, error);
            }
        }
    }
}
