/*
 * Applies one player state change to an EvidencePlaybackView, comparing it with the view's
 * lastState and pendingFlag so that a repeated callback changes nothing. Buffering shows the
 * progress spinner and stops the timer. Any other state shows play/pause and hides the thumbnail;
 * READY then either starts progress updates and the auto-hide countdown or calls onStopped.
 */
package app.ui2;

import android.view.View;

import com.ixlevik.R;
import com.ixlevik.sdk.ui.EvidencePlaybackView;

import media.player.VideoPlayer;

/**
 * {@link EvidencePlaybackView.PlayerListener} uses this runnable to apply a player state change
 * to the playback view. Repeated callbacks with the same state and play-when-ready flag
 * are ignored.
 */
public final class PlaybackStateUpdater implements Runnable {
    public final EvidencePlaybackView owner;
    public final VideoPlayer.PlayerState state;
    public final boolean playWhenReady;


    public PlaybackStateUpdater(EvidencePlaybackView owner,
                                VideoPlayer.PlayerState state,
                                boolean playWhenReady) {
        this.owner = owner;
        this.state = state;
        this.playWhenReady = playWhenReady;
    }

    @Override
    public final void run() {
        EvidencePlaybackView view = owner;

        // Skipped when the view is detached or has no player.
        if (view.isAttached && view.player != null) {
            if (view.lastState != state || playWhenReady != view.pendingFlag) {

                VideoPlayer.PlayerState oldValue = view.lastState;
                view.lastState = state;
                view.pendingFlag = playWhenReady;

                view.log.debug("onPlayStateChanged old: {} new: {} playWhenReady: {}",
                        oldValue, state, playWhenReady);
                // Keeps the screen on exactly while playWhenReady is set.
                view.setKeepScreenOn(view.pendingFlag);

                if (view.lastState == VideoPlayer.PlayerState.BUFFERING) {
                    view.bufferProgress.setVisibility(View.VISIBLE);
                    view.playPauseButton.setVisibility(View.GONE);
                    view.stopTimer();
                } else {
                    view.bufferProgress.setVisibility(View.GONE);
                    view.playPauseButton.setVisibility(View.VISIBLE);
                    view.thumbnail.setVisibility(View.GONE);

                    if (view.lastState == VideoPlayer.PlayerState.READY) {
                        view.updateDuration();

                        // Reads the flag from the player at run time rather than using the value
                        // captured in this runnable.
                        boolean shouldPlay = view.player.getPlayWhenReady();

                        if (shouldPlay) {
                            view.log.debug("startTimer()");
                            view.post(view.progressRunnable);
                            view.log.debug("hideControlsAfterDelay()");
                            // Cancelling first leaves a single pending hide callback, which fires
                            // 3000 ms after playback starts.
                            view.cancelHideControlsTimer();
                            view.postDelayed(view.hideControlsRunnable, 3000);
                            view.playPauseButton.setImageResource(R.drawable.ic_pause);
                        } else {
                            view.onStopped();
                        }
                    } else {
                        // Any state other than BUFFERING or READY also ends in onStopped.
                        view.onStopped();
                    }
                }
            } else {
                // ignore duplicate
            }
        } else {
            // view got detached from window, skip
        }
    }
}
