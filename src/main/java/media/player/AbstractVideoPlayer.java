/*
 * Keeps the state, play-when-ready flag and listener list shared by video player implementations,
 * and estimates the playback position from the wall clock. The position is seekPosition plus the
 * time since playStartTime. Each time notifyStateChanged fans a change out to listeners, it
 * restarts or clears that clock. Subclasses react to the play flag through onPlayWhenReadyChanged.
 */
package media.player;

import android.os.Handler;
import android.os.Looper;

import media.exo.ExoVideoPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractVideoPlayer implements VideoPlayer  {
    public final Logger logger;
    public PlayerState state = PlayerState.IDLE;
    public boolean playWhenReady = false;
    public int seekPosition = 0;
    /**
     * Holds the wall-clock time at which playback last counted as running, or -1 while it is not
     * running.
     */
    public long playStartTime = -1L;
    public final List<VideoPlayerListener> listeners;
    public final Handler handler;

    public AbstractVideoPlayer() {
        this.logger = LoggerFactory.getLogger("VideoPlayer");
        this.listeners = new ArrayList<>();
        this.handler = new Handler(Looper.getMainLooper());
    }

    public abstract void onPlayWhenReadyChanged(boolean shouldPlay);

    public void destroy() {
        this.logger.debug("destroy()");
        this.handler.removeCallbacksAndMessages(null);
        // Listeners are cleared before play is turned off, so the notification sent by
        // setPlayWhenReady reaches nobody during teardown.
        synchronized (this.listeners) {
            this.listeners.clear();
        }
        setPlayWhenReady(false);
        if (this.state == PlayerState.READY || this.state == PlayerState.BUFFERING) {
            stop(true);
        }
        setVideoSurface(null);
    }

    public void setPlayWhenReady(boolean shouldPlay) {
        if (shouldPlay != this.playWhenReady) {
            this.logger.debug("setPlayWhenReady: {}", Boolean.valueOf(shouldPlay));
            if (isReadyToPlay()) {
                // Folds the time played so far into seekPosition before the flag changes, because
                // notifyStateChanged then restarts or clears the clock. Example: a seekPosition of
                // 5000 with the clock started 3000 ms ago gives 8000.
                this.seekPosition = (int) (((long) this.seekPosition) + (System.currentTimeMillis() - this.playStartTime));
            }
            this.playWhenReady = shouldPlay;
            onPlayWhenReadyChanged(shouldPlay);
            notifyStateChanged(this.state, this.playWhenReady);
        }
    }

    public void removeListener(VideoPlayerListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public boolean getPlayWhenReady() {
        return this.playWhenReady;
    }

    public PlayerState getState() {
        return this.state;
    }

    public int getCurrentPosition() {
        // Example: a seekPosition of 2000 with playStartTime 1500 ms in the past returns 3500;
        // with no running clock the stored seekPosition is returned unchanged.
        return this.playStartTime > 0 ? (int) (((long) this.seekPosition) + (System.currentTimeMillis() - this.playStartTime)) : this.seekPosition;
    }

    public void addListener(VideoPlayerListener listener) {
        synchronized (this.listeners) {
            // Adding the same listener a second time is ignored.
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void notifyStateChanged(PlayerState state, boolean playbackWhenReady) {
        if (isReadyToPlay()) {
            this.playStartTime = System.currentTimeMillis();
        } else {
            this.playStartTime = -1;
        }
        synchronized (this.listeners) {
            for (VideoPlayerListener listener : this.listeners) {
                listener.onStateChanged(state, playbackWhenReady);
            }
        }
    }

    public void setState(PlayerState state) {
        if (this.state != state) {
            this.logger.info("setState() new: {} old: {}", state, this.state);
            this.state = state;
            if (this.state == PlayerState.ENDED) {
                // On reaching ENDED with a positive current position, the position is taken from
                // the player's lastPosition, which requires this to be an ExoVideoPlayer.
                // Play-when-ready is also cleared without calling onPlayWhenReadyChanged.
                if (getCurrentPosition() > 0) {
                    this.seekPosition = ((ExoVideoPlayer) this).lastPosition;
                }
                if (this.playWhenReady) {
                    this.playWhenReady = false;
                }
            }
            notifyStateChanged(this.state, this.playWhenReady);
        }
    }

    @Override
    public String toString() {
        return "AbstractVideoPlayer{mState=" + this.state + ", mPlayWhenReady=" + this.playWhenReady + ", mSeekPos=" + this.seekPosition + ", mPlayStartTime=" + this.playStartTime + '}';
    }
}
