/*
 * Shows a video player with a thumbnail, a play/pause button, a seek bar, elapsed and total time,
 * and a fading control overlay. bindPlayer attaches a VideoPlayer: it hands over the current
 * SurfaceHolder, syncs its state and registers playerListener. The surface callbacks and the
 * attach/detach callbacks keep the holder and the listener in step with the view's lifecycle.
 * State changes are posted to the view's queue through PlaybackStateUpdater. progressRunnable
 * polls the position every 500 ms, and onMeasure keeps the view at the video's aspect ratio,
 * capped at maxHeight.
 */
package com.ixlevik.sdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlevik.R;

import app.bootstrap.ThemeAttributes;

import app.evidence.di.UiActionRunnable;

import java.util.Locale;

import media.player.VideoPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.camera.ClickDispatcher3;
import app.camera.ClickDispatcher4;
import app.camera.ClickHandler;

import app.ui2.PlaybackSeekListener;
import app.ui2.PlaybackStateUpdater;

public class EvidencePlaybackView extends FrameLayout implements Animation.AnimationListener, SurfaceHolder.Callback {
	public interface FullScreenListener {

	}

	public ImageButton playPauseButton;
	public SeekBar seekBar;
	public ProgressBar bufferProgress;
	public TextView elapsedText;
	public TextView totalText;
	public ViewGroup controlsOverlay;
	public SurfaceView videoSurface;
	public ImageView thumbnail;
	public ImageButton fullScreenButton;

	public final Logger log = LoggerFactory.getLogger("EvidencePlaybackView");
	/**
	 * This is removed by cancelHideControlsTimer and on detach, so a pending run never outlives
	 * the window.
	 */
	public final Runnable hideControlsRunnable = new UiActionRunnable(this);
	/**
	 * The poll re-posts itself every 500 ms only while the view is attached and the player is
	 * ready; otherwise it simply stops, and stopTimer drops any pending run.
	 */
	public final Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			if (!isAttached) return;

			final VideoPlayer videoPlayer = player;
			if (videoPlayer != null && videoPlayer.isReadyToPlay()) {
				setPlayerTime(videoPlayer.getCurrentPosition());
				EvidencePlaybackView.this.postDelayed(this, 500);
			}
		}
	};

	public SurfaceHolder surfaceHolder;
	public VideoPlayer player;
	public Animation fadeInAnimation, fadeOutAnimation;
	public FullScreenListener fullScreenListener;
	/**
	 * The 16:9 default applies until onVideoSizeChanged reports real dimensions.
	 */
	public float aspectRatio = 16f / 9f;
	/**
	 * A duration of -1 means unknown; updateDuration touches the total text and the seek bar only
	 * when the value is positive.
	 */
	public int maxHeight, duration = -1;
	public VideoPlayer.PlayerState lastState;
	public boolean isLandscape, isAttached, controlsVisible, pendingFlag;
	public Integer pendingPosition = null;

	public EvidencePlaybackView(Context context, AttributeSet attr) {
		super(context, attr);
		inflate(getContext(), R.layout._evidence_playback_view, this);

		final DisplayMetrics dm = getResources().getDisplayMetrics();
		// This is a screen-based default that the styled attributes can override. For example, a
		// 1080x1920 screen gives portrait, with maxHeight 1920.
		isLandscape = dm.heightPixels < dm.widthPixels;
		maxHeight = dm.heightPixels;
		if (attr != null) {
			// Index 0 is read as a boolean and index 1 as a dimension from
			// ThemeAttributes.themeAttrs; recycle runs in finally even if a read throws.
			final TypedArray themeAttrs = context.getTheme().obtainStyledAttributes(attr, ThemeAttributes.themeAttrs, 0, 0);
			try {
				isLandscape = themeAttrs.getBoolean(0, isLandscape);
				maxHeight = themeAttrs.getDimensionPixelSize(1, maxHeight);
			} finally {
				themeAttrs.recycle();
			}
		}

		log.debug("init()");

		playPauseButton = (ImageButton) findViewById(R.id.PlayPauseButton);
		seekBar = (SeekBar) findViewById(R.id.PlaySeekBar);
		bufferProgress = (ProgressBar) findViewById(R.id.VideoBufferProgress);
		elapsedText = (TextView) findViewById(R.id.PlaybackTimer);
		totalText = (TextView) findViewById(R.id.PlaybackTotalTime);

		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);
		fadeOutAnimation.setAnimationListener(this);
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		fadeInAnimation.setAnimationListener(this);

		controlsOverlay = (ViewGroup) findViewById(R.id.VideoControlOverlay);
		videoSurface = (SurfaceView) findViewById(R.id.VideoSurface);
		final TextView errorText = (TextView) findViewById(R.id.ErrorMsg);
		thumbnail = (ImageView) findViewById(R.id.PreviewThumbnail);
		fullScreenButton = (ImageButton) findViewById(R.id.FullScreenButton);
		final TextView viewedByOverlay = (TextView) findViewById(R.id.ViewedByOverlay);

		fullScreenButton.setImageResource(isLandscape ? R.drawable.ic_restore_screen_size : R.drawable.ic_full_screen_size);
		fullScreenButton.setOnClickListener(new ClickDispatcher4(this));
		playPauseButton.setOnClickListener(new ClickDispatcher3(this));
		seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
		videoSurface.setOnClickListener(new ClickHandler(this));

		// playerListener is declared further down but is already set, because field initializers
		// run before the constructor body. This posts an IDLE update so the view starts in the
		// idle appearance.
		playerListener.onStateChanged(VideoPlayer.PlayerState.IDLE, false);
		// Because player is still null, this returns at once after logging.
		bindPlayer(null);

		// The callback is registered last, so every holder the surface later reports reaches
		// setPlayerRenderSurfaceHolder.
		videoSurface.getHolder().addCallback(this);
	}

	private void setPlayerRenderSurfaceHolder(final SurfaceHolder holder) {
		// The holder is kept even without a player so that bindPlayer can hand it to a player
		// bound later; null unhooks the player's output.
		surfaceHolder = holder;
		if (player != null) player.setVideoSurface(holder);
	}

	private void setPlayerTime(final int timeMs) {
		log.debug("setPlayerTime({})", timeMs);
		// Progress is in milliseconds because updateDuration sets the seek bar max to the duration
		// in milliseconds.
		seekBar.setProgress(timeMs);
		elapsedText.setText(formatTime(timeMs));
	}

	public void bindPlayer(final VideoPlayer videoPlayer) {
		log.debug("bind() player: {}", videoPlayer);
		// Rebinding the same instance, null included, does nothing, which avoids adding the
		// listener twice.
		if (player == videoPlayer) return;

		if (player != null) {
			player.removeListener(playerListener);
			// The old player loses both the listener and the surface before the switch, so it
			// stops drawing into this view.
			player.setVideoSurface(null);
		}
		player = videoPlayer;
		if (player != null) {
			setPlayerRenderSurfaceHolder(surfaceHolder);
			// The state is synced before addListener, so the view matches a player that is already
			// playing even if no change event follows.
			playerListener.onStateChanged(player.getState(), player.getPlayWhenReady());
			player.addListener(playerListener);
			updateDuration();

		} else {
			playerListener.onStateChanged(VideoPlayer.PlayerState.IDLE, false);
		}
	}

	public final void cancelHideControlsTimer() {
		log.debug("cancelHideControlsTimer()");
		removeCallbacks(hideControlsRunnable);
	}

	@SuppressLint("DefaultLocale")
	public final String formatTime(final long milliseconds) {
		int hours = (int)(milliseconds / (60 * 60 * 1000));

		long msRemain = milliseconds - (hours * 3600 * 1000);
		int minutes = (int)(msRemain / (60 * 1000));

		msRemain -= minutes * (60 * 1000);
		int seconds = (int)(msRemain / 1000);

		msRemain -= seconds * 1000;

		// The seconds are rounded to the nearest whole second, with exactly 500 ms left rounding
		// down, and the carry flows up. For example, 3599600 ms gives 59 min 59 s with 600 ms
		// left, which rounds to 60 s, carries to 60 min and then to 1 h, giving "01:00:00".
		if (msRemain > 500) seconds++;
		if (seconds == 60) {
			seconds = 0;
			minutes++;
		}
		if (minutes == 60) {
			minutes = 0;
			hours++;
		}

		// The hours field appears only when nonzero; for example, 75000 ms gives "01:15".
		if (hours > 0)
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		else
			return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	public final void onStopped() {
		log.debug("onStopped()");
		stopTimer();
		cancelHideControlsTimer();
		playPauseButton.setImageResource(R.drawable.ic_play);

		// A player that reached ENDED is stopped with true passed to stop.
		if (lastState == VideoPlayer.PlayerState.ENDED && player != null) player.stop(true);

		/* Show the control overlay when the player is stopped */
		if (controlsVisible) {
			log.debug("showControlsAnimated()");
			controlsOverlay.startAnimation(fadeInAnimation);
			controlsVisible = false;
		}

		/* Reset our player time based on media state */
		if (player != null) {
			log.debug("setting player time to current media position, which is: {}", player.getCurrentPosition());
			setPlayerTime(player.getCurrentPosition());
			// The thumbnail returns only at position 0 or with no player, so a frame paused
			// mid-video stays on screen.
			if (player.getCurrentPosition() == 0) thumbnail.setVisibility(View.VISIBLE);
		} else {
			thumbnail.setVisibility(View.VISIBLE);
		}
	}

	public final void stopTimer() {
		log.debug("stopTimer()");
		removeCallbacks(progressRunnable);
	}

	public final void updateDuration() {
		if (player != null) {
			if (duration != player.getDuration()) {
				duration = player.getDuration();
			}

		} else {
			// Without a player the duration resets to -1, leaving the previous total text and seek
			// max untouched.
			duration = -1;
		}

		if (duration > 0) {
			totalText.setText(formatTime(duration));
			seekBar.setMax(duration);
		}
	}

	// ##################################### PUBLIC ######################################

	public SurfaceView getPlayerSurface() {
		return videoSurface;
	}

	// ################################# ANIMATION HANDLER ################################

	@Override
	public void onAnimationEnd(final Animation animation) {
		log.debug("onAnimationEnd: {}", animation);

		// Each branch acts only if the flag still matches the fade that ended, so a late end event
		// from a superseded fade changes nothing.
		if (animation == fadeOutAnimation && controlsVisible) {
			log.debug("hideControls()");
			/* Hide the overlay */
			controlsOverlay.setVisibility(View.GONE);
			controlsVisible = true;

		} else if (animation == fadeInAnimation && !controlsVisible) {
			log.debug("showControls()");
			/* Make the overlay visible */
			controlsOverlay.setVisibility(View.VISIBLE);
			controlsVisible = false;
		}
	}

	@Override
	public void onAnimationRepeat(final Animation animation) {
		log.debug("onAnimationRepeat: {}", animation);
	}

	@Override
	public void onAnimationStart(final Animation animation) {
		log.debug("onAnimationStart: {}", animation);
		// Starting one fade cancels the opposite one, so the two never run against each other on
		// the overlay.
		if (animation == fadeInAnimation)
			fadeOutAnimation.cancel();
		else if (animation == fadeOutAnimation)
			fadeInAnimation.cancel();
	}

	@Override
	public void onAttachedToWindow() {
		isAttached = true;
		super.onAttachedToWindow();
		// The listener is re-added because onDetachedFromWindow removes it.
		if (player != null) player.addListener(playerListener);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		log.debug("onDetachedFromWindow()");

		// Clearing isAttached makes an already-running progressRunnable exit without re-posting.
		isAttached = false;
		removeCallbacks(hideControlsRunnable);
		removeCallbacks(progressRunnable);

		setPlayerRenderSurfaceHolder(null);
		if (player != null) player.removeListener(playerListener);
	}

	@Override
	public void onMeasure(final int origWidth, final int origHeight) {
		final int parentWidth = MeasureSpec.getSize(origWidth);
		// The height is derived from the width. For example, a width of 1080 at 16:9 rounds 607.5
		// to 608.
		int childHeight = Math.round(parentWidth / aspectRatio);
		int childWidth = parentWidth;

		/* The player should never get taller than our max height */
		if (childHeight > maxHeight) {
			childHeight = maxHeight;
			childWidth = Math.round(childHeight * aspectRatio);
			super.onMeasure(
				MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
			);
		} else {
			super.onMeasure(
				origWidth,
				MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY)
			);
		}
	}

	public void setFullScreenButtonListener(final FullScreenListener listener) {
		fullScreenListener = listener;
	}

	public void setRatio(final float aspectRatio) {
		this.aspectRatio = aspectRatio;
		// requestLayout makes onMeasure run again with the new ratio.
		invalidate();
		requestLayout();
	}

	public void setThumbnail(final Bitmap bitmap) {
		log.debug("setThumbnail()");
		thumbnail.setImageBitmap(bitmap);
	}

	// #################################### CONTROLLER ###################################

	public final VideoPlayer.VideoPlayerListener playerListener = new VideoPlayer.VideoPlayerListener() {
		@Override
		public void onError(VideoPlayer.VideoPlayerException error) {
			log.error("player error", error);
		}

		@Override
		public void onVideoSizeChanged(int width, int height) {
			// Non-positive sizes are ignored, which avoids dividing by zero; a relayout happens
			// only when the ratio actually changes.
			if (width > 0 && height > 0) {
				final float newRatio = (float)width / (float)height;
				if (newRatio != aspectRatio)
					setRatio(newRatio);
			}
		}

		@Override
		public void onStateChanged(VideoPlayer.PlayerState state, boolean playWhenReady) {
			// State handling is posted to the view's message queue rather than run inside the
			// callback.
			post(new PlaybackStateUpdater(EvidencePlaybackView.this, state, playWhenReady));
		}

		@Override
		public void onProgress(int total, int elapsed) {
			// Progress updates the UI directly here, unlike state changes, which are posted.
			setPlayerTime(elapsed);
		}
	};

	// ############################### SURFACE STUFF #####################################

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		setPlayerRenderSurfaceHolder(holder);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		setPlayerRenderSurfaceHolder(holder);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Once the surface is gone the player gets null, so it does not render into a destroyed
		// surface.
		setPlayerRenderSurfaceHolder(null);
	}
}
