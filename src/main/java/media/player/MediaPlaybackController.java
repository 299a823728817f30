/*
 * Drives one MediaPlayer for a single file and keeps a play/pause button, seek bar, time labels
 * and an optional waveform surface in step with it. The create*View methods must build those views
 * first, because setState, setDuration and the player callbacks use them without null checks.
 * Playback starts through setState(3), which creates and prepares the player lazily. onPrepared,
 * onCompletion and clicks all feed back into setState, whose integer state is the shared hub.
 * While playing, a 200 ms main-thread loop mirrors the player's position into the views, and
 * play-time metrics and errors go to the listener.
 */
package media.player;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.util.TimingLogger;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.evidence.PlaybackMetrics;
import app.evidence.ui.EvidenceDetailFragment.DetailCallback;
import app.evidence.ui.PlaybackErrorRunnable;
import app.util.TimeUtils;

import com.ixlevik.R;

import java.io.File;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MediaPlaybackController handles playback of a media file with its play/pause button,
 * seek bar and time labels. For audio it draws the waveform from a visualizer.
 */

public class MediaPlaybackController
        implements
        SeekBar.OnSeekBarChangeListener,
        MediaPlayer.OnCompletionListener,
        View.OnClickListener,
        SurfaceHolder.Callback,
        Visualizer.OnDataCaptureListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener {
    /**
     * Stays null until preparePlayback first runs; each later call releases the previous player
     * and makes a new one.
     */
    public MediaPlayer mediaPlayer;
    public final String filePath;
    /**
     * A value of 1 attaches a Visualizer and draws the waveform, and 2 reads the video size once
     * prepared. Any value other than 2 gets a flat line when the surface changes.
     */
    public int mediaType;
    public MediaPlaybackController.PlaybackListener listener;
    public final Handler handler;

    public interface PlaybackListener {
    }

    public MediaPlaybackController(Context context, File file, int mediaType, MediaPlaybackController.PlaybackListener listener) {
        this.appContext = context.getApplicationContext();
        this.filePath = file.getAbsolutePath();
        // The handler posts to the main looper, so progressUpdater and the deferred prepare task
        // run on the main thread.
        this.handler = new Handler(context.getMainLooper());
        this.mediaType = mediaType;
        this.listener = listener;
        timingLogger = new TimingLogger("MediaPlayer", "doing work");
    }

    /**
     * The failed state clears this so clicks no longer start playback; preparePlayback sets it
     * again.
     */
    public boolean playable = true;

    // States: 1 preparing, 2 prepared, 3 playing, 4 paused, 5 stopped, 6 failed
    public int state = 5;

    public final Context appContext;
    public Throwable error;
    public Animation playAnimation;
    public Animation pauseAnimation;
    /**
     * Stays -1 until setDuration or onPrepared supplies a length in milliseconds.
     */
    public int duration = -1;
    public TimingLogger timingLogger;
    public TextView durationView;
    public TextView currentTimeView;
    public SurfaceView surfaceView;
    public SurfaceHolder surfaceHolder;
    public ImageView playPauseButton;
    public int seekPosition;

    public Visualizer visualizer;
    public SeekBar seekBar;
    public Paint waveformPaint;
    /**
     * Reused line buffer for the waveform, with four floats (x0, y0, x1, y1) per segment. It is
     * reallocated only when a capture is longer than it can hold.
     */
    public float[] waveformPoints;

    public final Logger logger = LoggerFactory.getLogger("MediaPlayer");
    /**
     * Set when play is asked for before the player is ready; onPrepared consumes it and starts
     * playback.
     */
    public boolean startWhenPrepared = false;
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // With no player, the loop stops by not rescheduling itself.
            if (MediaPlaybackController.this.mediaPlayer == null) return;
            int currentPos = MediaPlaybackController.this.mediaPlayer.getCurrentPosition();
            String time = TimeUtils.formatDuration(currentPos);
            currentTimeView.setText(time);
            // The time label is refreshed on every tick, but the seek bar and the stored position
            // follow the player only while it is playing.
            if (MediaPlaybackController.this.state == 3) {
                MediaPlaybackController.this.seekBar.setProgress(currentPos);
                MediaPlaybackController.this.seekPosition = currentPos;
            }
            // Reschedules itself every 200 ms until it is removed from the handler or the player
            // is gone.
            MediaPlaybackController.this.handler.postDelayed(this, 200L);
        }
    };

    // Moves to the given state, drives the player accordingly and updates the play/pause icon.
    public final void setState(int newState) {
        // The new state is stored first so that nested calls see it. Some branches below overwrite
        // it, and the icon at the end reflects the final value.
        int oldState = this.state;
        this.state = newState;
        // Pausing only drives the player when coming from playing; from any other state, the value
        // 4 is just recorded.
        if (newState == 4) {
            if (oldState == 3) {
                if (mediaType == 1) {
                    visualizer.setEnabled(false);
                }
                this.mediaPlayer.pause();
                this.playPauseButton.startAnimation(this.pauseAnimation);
                // Every listener branch casts to DetailCallback, so a listener of another type
                // throws ClassCastException when one of these branches is reached.
                PlaybackListener listener = this.listener;
                if (listener != null) {
                    ((DetailCallback) listener).fragment.playbackTracker.accumulatePlayTime(System.currentTimeMillis());
                }
            }
        } else if (newState == 1) {
            // Preparation is deferred to a later main-thread turn instead of running inside this
            // call.
            this.handler.post(new PreparePlaybackTask(this));
        } else if (newState == 3) {
            // Without a player, the start request is remembered and the player is created.
            // preparePlayback sets state 1, and onPrepared later calls back into setState(3).
            if (this.mediaPlayer == null) {
                this.startWhenPrepared = true;
                preparePlayback();
            } else if (oldState == 1) {
                // Still preparing: onPrepared starts playback once the player is ready.
                this.startWhenPrepared = true;
                this.state = 1;
            } else if (oldState != 3) {
                // The updater is removed before it is posted, so a second loop is not started
                // alongside a running one.
                this.mediaPlayer.start();
                this.handler.removeCallbacks(this.progressUpdater);
                this.handler.post(this.progressUpdater);
                this.state = 3;
                this.playPauseButton.startAnimation(this.playAnimation);
                if (mediaType == 1) {
                    visualizer.setEnabled(true);
                }
                PlaybackListener listener = this.listener;
                if (listener != null) {
                    PlaybackMetrics metrics = ((DetailCallback) listener).fragment.playbackTracker;
                    metrics.setPlayStartTimestamp(System.currentTimeMillis());
                    metrics.setPlayPaused(false);
                }
            }
        } else if (newState == 5) {
            if (this.mediaPlayer != null) {
                // Stop rewinds only from playing or paused. The player is paused if needed and
                // sought to 0, the views are reset, and the state moves on to 2 so playback can
                // restart without preparing again.
                if (oldState == 3 || oldState == 4) {
                    if (mediaType == 1) {
                        visualizer.setEnabled(false);
                    }
                    if (oldState != 4) {
                        this.mediaPlayer.pause();
                    }
                    this.mediaPlayer.seekTo(0);
                    this.playPauseButton.startAnimation(this.pauseAnimation);
                    this.handler.removeCallbacks(this.progressUpdater);
                    this.currentTimeView.setText(R.string.timestamp_start_mm_ss);
                    this.seekBar.setProgress(0);
                    this.seekPosition = 0;
                    // The nested call sets the state to 2, so the icon below shows play instead of
                    // staying as it was for the stopped state.
                    setState(2);
                }
            }
            // Play time is accumulated on every stop, whether or not a player exists.
            PlaybackListener listener = this.listener;
            if (listener != null) {
                PlaybackMetrics metrics = ((DetailCallback) listener).fragment.playbackTracker;
                metrics.accumulatePlayTime(System.currentTimeMillis());
            }
        } else if (newState == 2) {
            // Can ignore this
        } else if (newState == 6) {
            this.logger.warn("new state is FAILED");
            // Failure disables further starts and hands the stored error to the listener's
            // fragment on its UI thread, but only while that fragment is attached to an activity.
            this.playable = false;
            Throwable throwable = this.error;
            PlaybackListener listener = this.listener;
            if (listener != null) {
                DetailCallback callback = (DetailCallback) listener;
                if (callback.fragment.getActivity() != null) {
                    callback.fragment.getActivity().runOnUiThread(new PlaybackErrorRunnable(callback, throwable));
                }
            }
        }

        // State 5 has no icon of its own, so a stop that does not move on to 2 leaves the previous
        // icon in place.
        int curState = this.state;
        if (curState == 3) {
            this.playPauseButton.setImageResource(R.drawable.ic_pause);
        } else if (curState == 4 || curState == 2) {
            this.playPauseButton.setImageResource(R.drawable.ic_play);
        } else if (curState == 1) {
            this.playPauseButton.setImageResource(R.drawable.indeterminate_progressbar);
        } else if (curState == 6) {
            this.playPauseButton.setImageResource(R.drawable.ic_close);
        }
    }


    public boolean isPlaying() {
        return state == 3;
    }

    /**
     * The create*View methods build the playback panel's views into root (the inflated, empty
     * audio playback stub) in call order: seek bar, time labels, play/pause button, waveform.
     */
    public void createSeekBarView(ViewGroup root) {
        seekBar = new SeekBar(root.getContext());
        seekBar.setOnSeekBarChangeListener(this);
        root.addView(seekBar, weightedParams(root));
        // Widens the seek bar's touch area once it is laid out.
        seekBar.post(new TouchAreaExpander(this, seekBar, root));
    }

    public void createTimerView(ViewGroup root) {
        currentTimeView = new TextView(root.getContext());
        currentTimeView.setText(R.string.timestamp_start_mm_ss);
        durationView = new TextView(root.getContext());
        durationView.setText(R.string.timestamp_start_mm_ss);
        root.addView(currentTimeView, wrapParams());
        TextView separator = new TextView(root.getContext());
        separator.setText(" / ");
        root.addView(separator, wrapParams());
        root.addView(durationView, wrapParams());
    }

    public void createPlayPauseView(ViewGroup root) {
        playPauseButton = new ImageView(root.getContext());
        playPauseButton.setContentDescription(root.getContext().getString(R.string.media_play_pause_description));
        playPauseButton.setOnClickListener(this);
        playPauseButton.setImageResource(R.drawable.ic_play);
        playAnimation = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_in);
        pauseAnimation = AnimationUtils.loadAnimation(appContext, android.R.anim.fade_in);
        // Index 0 puts the button before any views already in root.
        root.addView(playPauseButton, 0, wrapParams());
    }

    /**
     * Builds the surface the audio waveform is drawn on; tapping it toggles playback too.
     */
    public void createSurfaceView(ViewGroup root) {
        surfaceView = new SurfaceView(root.getContext());
        surfaceView.setOnClickListener(this);
        surfaceView.getHolder().addCallback(this);
        waveformPaint = new Paint();
        waveformPaint.setColor(Color.WHITE);
        waveformPaint.setStrokeWidth(2f);
        waveformPaint.setAntiAlias(true);
        root.addView(surfaceView, weightedParams(root));
    }

    private static ViewGroup.LayoutParams wrapParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static ViewGroup.LayoutParams weightedParams(ViewGroup root) {
        if (root instanceof LinearLayout) {
            // Inside a LinearLayout, zero width with weight 1 makes the view share the row's
            // leftover space. Other parents give the view full width.
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        }
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** Sets the known duration (ms) before the player has reported its own. */
    public void setDuration(int durationMs) {
        duration = durationMs;
        // Needs createSeekBarView and createTimerView to have run first, because both views are
        // used without null checks.
        seekBar.setMax(durationMs);
        durationView.setText(TimeUtils.formatDuration(durationMs));
    }

    public void setSeekPosition(int positionMs) {
        seekPosition = positionMs;
        seekBar.setProgress(positionMs);
        currentTimeView.setText(TimeUtils.formatDuration(positionMs));
        // Without a player, only the views and the stored position change.
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(positionMs);
        }
    }

    public int getSeekPosition() {
        return seekPosition;
    }

    public final void preparePlayback() {
        logger.debug("preparePlayback");
        // The state is set directly instead of through setState, so no icon change or task posting
        // happens here.
        state = 1;
        if (this.mediaPlayer != null) {
            // Any earlier player is released before it is replaced, and for media type 1 the old
            // Visualizer is released too.
            this.mediaPlayer.release();
            timingLogger.addSplit("release media player");
        }
        this.mediaPlayer = new MediaPlayer();
        timingLogger.addSplit("Created empty media player");
        try {
            mediaPlayer.setDataSource(filePath);
            timingLogger.addSplit("set data source");
            if (mediaType == 1) {
                if (visualizer != null) {
                    visualizer.release();
                }
                // The Visualizer is bound to the new player's audio session, so it has to be
                // recreated with every player.
                visualizer = new Visualizer(mediaPlayer.getAudioSessionId());
                // Captures waveform data only, not FFT data, at half the maximum capture rate.
                visualizer.setDataCaptureListener(this, Visualizer.getMaxCaptureRate() / 2, true, false);
                timingLogger.addSplit("Created visualizer");
            }
            playable = true;
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            timingLogger.addSplit("set on completion listener, on error listener and audio stream typer");
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();  // prepare async to not block main thread
            timingLogger.addSplit("prepareAsync");
            timingLogger.dumpToLog();
        } catch (Exception e) {
            logger.error("Exception trying to set datasource for recording playback: {}", e.getMessage(), e);
            error = e;
            setState(6);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == surfaceView.getId() || id == playPauseButton.getId()) {
            if (this.state != 3) {
                if (playable) {
                    setState(3);
                }
            } else {
                setState(4);
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // The seek bar is pinned to the end before the stop resets it, and the 40 ms sleep blocks
        // the calling thread briefly between the two steps.
        seekBar.setProgress(duration);
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            logger.warn("MediaPlayer interrupted while completing");
        }
        setState(5);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logger.error(String.format(Locale.US, "onError: what:%d extra: %d", what, extra));
        // Returning false makes MediaPlayer go on to call onCompletion, so an error ends in the
        // normal stop path.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        int duration = mediaPlayer.getDuration();
        // MediaPlayer reports -1 when no duration is available; in that case the earlier value is
        // kept.
        if (duration != -1) {
            this.duration = duration;
            seekBar.setMax(this.duration);
            durationView.setText(TimeUtils.formatDuration(this.duration));
        }

        if (mediaType == 2) {
            mediaPlayer.getVideoHeight();
            mediaPlayer.getVideoWidth();
        }
        // Prepared: the setState(3) below must not take the still-preparing branch.
        state = 2;
        // The pending start flag is cleared before use, so a later prepare does not start playback
        // on its own.
        if (startWhenPrepared) {
            startWhenPrepared = false;
            setState(3);
        } else {
            setState(2);
        }
    }

    //*********** Seek Bar Listener Implementation **********

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek the player. Progress set by the updater loop reports fromUser as
        // false and is ignored, which avoids a seek on every tick.
        if (fromUser) {
            seekPosition = progress;
            if (mediaPlayer != null) {
                mediaPlayer.seekTo(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {

    }

    @Override
    public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveForm, int samplingRate) {
        // Frames are drawn only while a surface exists, and a null canvas from lockCanvas skips
        // the frame.
        if (surfaceHolder != null) {
            Canvas canvas = surfaceHolder.lockCanvas();
            if (canvas != null) {
                canvas.drawColor(Color.BLACK);
                if (waveformPoints == null || waveformPoints.length < waveForm.length * 4) {
                    waveformPoints = new float[waveForm.length * 4];
                }
                int width = canvas.getWidth();
                int height = canvas.getHeight();
                int centerY = height / 2;
                int scaleY = height / 3;
                int size = waveForm.length;
                // Draws size - 1 segments joining neighbouring samples across the full width. For
                // 1024 samples on a 1080-pixel canvas, each segment spans about 1.06 pixels.
                for (int x = 0; x < size - 1; x++) {
                    waveformPoints[x * 4] = x * width / (float) (size - 1);
                    // Visualizer samples are unsigned 8-bit values held in Java bytes, and adding
                    // 128 and casting back centres them on zero. Example with height 300 (center
                    // 150, scale 100): raw 128 maps to 0 and y 150, raw 255 maps to 127 and y
                    // about 249.2, and raw 0 maps to -128 and y 50.
                    waveformPoints[x * 4 + 1] = centerY + scaleY * (byte) (waveForm[x] + 128) / 128.0F;
                    waveformPoints[x * 4 + 2] = width * (x + 1) / (float) (size - 1);
                    waveformPoints[x * 4 + 3] = centerY + scaleY * (byte) (waveForm[x + 1] + 128) / 128.0F;
                }
                canvas.drawLines(waveformPoints, waveformPaint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Keeps the latest holder for waveform drawing. For media types other than 2, it paints
        // one line across the middle, for example at y 150 on a 300-pixel surface.
        surfaceHolder = holder;

        if (mediaType != 2) {
            // Draw flat line
            Canvas canvas = holder.lockCanvas();
            if (canvas != null) {
                float centerY = height / 2;
                canvas.drawLine(0, centerY, width, centerY, waveformPaint);
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        logger.debug("surfaceDestroyed");
        // Dropping the holder stops waveform frames from being drawn, and the player is detached
        // from its display.
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }

}
