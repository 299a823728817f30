/*
 * Adapts an ExoPlayer to the app's video player: ExoPlayer reports playback state, errors and
 * video size to this class as a Player.Listener. Playback states become PlayerState values through
 * setState, and errors and size changes go to every registered listener while holding the
 * listeners lock. Each state change restarts a progress loop on the inherited handler. While
 * isReadyToPlay() holds, the loop reports the current and buffered position every 200 ms.
 * seekPosition is shared with the base class: seekTo, stop(true) and the READY state write it, and
 * prepare seeks to it before loading. destroy detaches this listener and releases the ExoPlayer.
 */
package media.exo;

import android.content.Context;
import android.view.SurfaceHolder;

import androidx.annotation.NonNull;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.video.VideoSize;

import media.player.AbstractVideoPlayer;

/**
 * A {@link media.player.VideoPlayer} backed by an ExoPlayer. The position clock is the one of
 * {@link AbstractVideoPlayer}; ExoPlayer's states are mapped onto {@link PlayerState}, and
 * {@link #lastPosition} keeps the position the media ended at.
 */
public class ExoVideoPlayer extends AbstractVideoPlayer implements Player.Listener {
    /** Progress is reported this often while playing. */
    private static final long PROGRESS_INTERVAL_MS = 200L;

    public final ExoPlayer exoPlayer;
    /** Position (ms) of the player when it last reported ENDED, or the latest progress. */
    public int lastPosition;

    /**
     * Reposts itself, so at most one copy should be pending; notifyStateChanged removes any
     * pending copy before posting a new one.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Each tick refreshes lastPosition, so between ENDED reports it holds the latest
            // progress position.
            lastPosition = (int) exoPlayer.getCurrentPosition();
            int buffered = (int) exoPlayer.getBufferedPosition();
            synchronized (listeners) {
                for (VideoPlayerListener listener : listeners) {
                    listener.onProgress(getCurrentPosition(), buffered);
                }
            }
            // The loop ends on its own once the player is no longer ready to play; the next state
            // change that makes it ready posts it again.
            if (isReadyToPlay()) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS);
            }
        }
    };

    public ExoVideoPlayer(Context context, MediaItem mediaItem) {
        super();
        exoPlayer = new ExoPlayer.Builder(context.getApplicationContext()).build();
        // Registered before the media item is set, so the state changes that loading causes reach
        // onPlaybackStateChanged.
        exoPlayer.addListener(this);
        exoPlayer.setMediaItem(mediaItem);
    }

    @Override
    public void setVideoSurface(SurfaceHolder surface) {
        if (surface == null) {
            exoPlayer.clearVideoSurface();
        } else {
            exoPlayer.setVideoSurfaceHolder(surface);
        }
    }

    @Override
    public void prepare() {
        logger.debug("prepare()");
        // Loading starts at the kept position: after seekTo(5000) while stopped, the next prepare
        // begins at 5000 ms; after stop(true) it begins at 0.
        exoPlayer.seekTo(seekPosition);
        exoPlayer.prepare();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean shouldPlay) {
        exoPlayer.setPlayWhenReady(shouldPlay);
        // A player that was stopped or never prepared starts loading again.
        if (shouldPlay && exoPlayer.getPlaybackState() == Player.STATE_IDLE) {
            prepare();
        }
    }

    @Override
    public int getDuration() {
        long duration = exoPlayer.getDuration();
        // While the media's length is unknown ExoPlayer gives TIME_UNSET, reported here as 0 so a
        // subclass can fall back to a length of its own.
        return duration == C.TIME_UNSET ? 0 : (int) duration;
    }

    @Override
    public void seekTo(int value) {
        logger.debug("seekTo: {}", value);
        // seekPosition is what the next prepare seeks to, and lastPosition now matches it instead
        // of the old progress value.
        seekPosition = value;
        lastPosition = value;
        exoPlayer.seekTo(value);
        // A running position clock restarts from the new position.
        if (playStartTime > 0) {
            playStartTime = System.currentTimeMillis();
        }
    }

    @Override
    public void stop(boolean reset) {
        logger.debug("stop: {}", reset);
        exoPlayer.stop();
        // Without reset, seekPosition is kept, so a later prepare (for example from
        // onPlayWhenReadyChanged once the stopped player is IDLE) resumes from there.
        if (reset) {
            seekPosition = 0;
            exoPlayer.seekTo(0);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        exoPlayer.removeListener(this);
        exoPlayer.release();
    }

    @Override
    public void notifyStateChanged(PlayerState state, boolean playbackWhenReady) {
        super.notifyStateChanged(state, playbackWhenReady);
        // Removing first stops a burst of state changes from stacking several progress loops on
        // the handler.
        handler.removeCallbacks(progressUpdater);
        if (isReadyToPlay()) {
            handler.post(progressUpdater);
        }
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        switch (playbackState) {
            case Player.STATE_BUFFERING:
                setState(PlayerState.BUFFERING);
                break;
            case Player.STATE_READY:
                // The media's own position takes over the clock once it is ready.
                seekPosition = (int) exoPlayer.getCurrentPosition();
                setState(PlayerState.READY);
                break;
            case Player.STATE_ENDED:
                // Taken here because the progress loop may already have stopped and left an older
                // position.
                lastPosition = (int) exoPlayer.getCurrentPosition();
                setState(PlayerState.ENDED);
                break;
            case Player.STATE_IDLE:
            default:
                setState(PlayerState.IDLE);
                break;
        }
    }

    @Override
    public void onPlayerError(@NonNull PlaybackException error) {
        logger.error("Playback error", error);
        // Wrapped once, so every listener receives the same exception object.
        VideoPlayerException exception = new VideoPlayerException(error);
        synchronized (listeners) {
            for (VideoPlayerListener listener : listeners) {
                listener.onError(exception);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(@NonNull VideoSize videoSize) {
        synchronized (listeners) {
            for (VideoPlayerListener listener : listeners) {
                listener.onVideoSizeChanged(videoSize.width, videoSize.height);
            }
        }
    }
}
