package com.ixlevik.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.launch.ServiceBinder;

import recorder.AudioRecorder;
import recorder.AudioRecorder.RecorderState;
import recorder.AudioRecorder.StateListener;

import com.ixlevik.NotificationChannelCreator;
import com.ixlevik.R;
import com.ixlevik.activity.AudioCaptureActivity;

import dagger.android.AndroidInjection;

import java.text.DateFormat;
import java.util.Date;

import javax.inject.Inject;

import androidx.core.app.NotificationCompat;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A background service which manages lifecycle of an {@link AudioRecorder} instance.
 */
public class AudioRecorderService extends Service implements StateListener {
	public final Logger logger = LoggerFactory.getLogger("AudioRecorderService");

	public boolean foregroundShown;
	public boolean errorRetried;

	public Handler       handler;
	public IBinder binder = null;
	public StateListener stateListener;

	@Inject
	public AudioRecorder recorder;

	@Inject
	public NotificationChannelCreator appSettings;

	@Override
	public void onRecordingStateChanged(final RecorderState oldState, final RecorderState newState) {
		// States with ordinal 1 and 2 show the foreground notification; 0, 3 and 4 remove it
		switch (newState.ordinal()) {
			case 1:
			case 2: {

				// Build the foreground notification if we haven't already done so
				if(!foregroundShown) {
					Notification n;
					CharSequence title;
					String       msg;
					Intent       intent;
					PendingIntent pi;

					title = getText(R.string.notification_recording_started_tt);
					msg = getString(R.string.notification_recording_started_summary,
					                       DateFormat.getTimeInstance(DateFormat.MEDIUM).format(new Date()));

					// Tapping the notification brings back the audio capture screen
					intent = new Intent(this, AudioCaptureActivity.class);
					intent.putExtra("invoke_from", 2);
					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

					// A pending intent isn't immediately executed, it waits to happen
					pi = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), intent,
						 PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

					NotificationCompat.Builder builder;
					builder = new NotificationCompat.Builder(getApplicationContext(), "EVIDENCE_CAPTURING");

					builder.setContentIntent(pi);
					builder.setSmallIcon(R.drawable.ic_recording_notification);
					builder.setTicker(title);
					builder.setContentTitle(getString(R.string.notification_recording_started_title));
					builder.setContentText(msg);
					n = builder.build();

					// The resource id doubles as the notification id, so every recording replaces
					// the same notification.
					startForeground(R.string.recording_started, n);
					foregroundShown = true;
				}
			}
			break;

			case 0:
			case 3:
			case 4: {
				// Called even when no notification was shown.
				stopForeground(true);

				if (foregroundShown)
					foregroundShown = false;
			} break;
		}

		// Post any state-changed notifications on the main thread
		handler.post(new Runnable() {
			@Override public void run() {
				// Relay the notification
				if (stateListener != null)
					stateListener.onRecordingStateChanged(oldState, newState);

				// If we're in a error state, then retry if we haven't already tried before
				if (newState == RecorderState.ERROR && !errorRetried) {
					// Only one reset is tried per failure. errorRetried is cleared only once READY
					// is reached, so an ERROR before then is not retried.
					errorRetried = true;
					recorder.reset();
				} else if (newState == RecorderState.READY && errorRetried) {
					// Clear the retried state so we don't get stuck in an error loop
					errorRetried = false;
				}
			}
		});
	}

	@Override
	public void onRecordingError(final String message, final Throwable err) {
		logger.error("Error in service's wrapped recorder: " + message, err);
		handler.post(new Runnable() {
			@Override public void run() {
				if (stateListener != null)
					stateListener.onRecordingError(message, err);
			}
		});
	}

	/**
	 * Gets the amount of time that has been recorded
	 */
	public long getDuration() {
		return recorder.getStartTimeMs();
	}

	/**
	 * Accesses the current recording state
	 */
	public RecorderState getRecorderState() {
		return recorder.getState();
	}

	/**
	 * Returns true if the recorder is busy
	 */
	public boolean isRecorderActive() {
		return recorder.isMuted();
	}

	/**
	 * Returns the support binder type of this service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		// Null after onDestroy.
		return binder;
	}

	/**
	 * Perform initialization.
	 */
	@Override
	public void onCreate() {
		// Inject required services, etc
		AndroidInjection.inject(this);

		// Injection comes before super.onCreate so recorder is set before any lifecycle work.
		super.onCreate();
		logger.debug("#onCreate");
		binder = new ServiceBinder<>(this);
		// All listener callbacks are posted to the main looper.
		handler = new Handler(Looper.getMainLooper());

	}

	/**
	 * Called upon service shutdown, cleanup any resources that are still allocated here.
	 */
	@Override
	public void onDestroy() {
		logger.debug("onDestroy");

		// Release resources owned by the recorder
		if (recorder.getState() == RecorderState.RECORDING)
			recorder.finish();

		recorder.release();
		// Posted runnables check stateListener for null, so clearing it here silences callbacks
		// that arrive late.
		stateListener = null;
		binder = null;
	}

	/**
	 * Handles every request to start our service; essentially this is a no-op for this service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("Received start id {} intent: {}", startId, intent);

		// Tell the system we're sticky. This means if the supporting OS needs to kill our
		// service to free resources, it will restart it again automatically.
		return Service.START_STICKY;
	}

	/**
	 * When a task is removed from recents, stop an ongoing recording or else stop the service.
	 */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		logger.info("onTaskRemoved");

		// While recording, the service keeps running and only the recording is stopped. In any
		// other state, the service leaves the foreground and stops itself.
		if (recorder.getState() == RecorderState.RECORDING)
			recorder.finish();
		else {
			stopForeground(true);
			stopSelf();
		}
	}
}
