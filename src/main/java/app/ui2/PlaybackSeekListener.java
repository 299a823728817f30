/*
 * Routes SeekBar events into an EvidencePlaybackView's fields and timers. User drags are batched
 * through pendingPosition and a delayed DispatchRunnable, a touch shows the controls and stops the
 * progress and auto-hide timers, and releasing the bar seeks the player.
 */
package app.ui2;

import android.view.View;
import android.widget.SeekBar;

import com.ixlevik.DispatchRunnable;
import com.ixlevik.sdk.ui.EvidencePlaybackView;

public class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final EvidencePlaybackView playbackView;

    public PlaybackSeekListener(EvidencePlaybackView playbackView) {
        this.playbackView = playbackView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress changes not made by the user are ignored. Only a change while pendingPosition
        // is null posts a runnable 200 ms later; changes after that just overwrite pendingPosition
        // with the newest progress.
        if (fromUser) {
            // don't execute quick consecutive seeks, wait for a few milliseconds and
            // batch them up. This occurs usually from dragging the progress bar.
            if (playbackView.pendingPosition == null) {
                playbackView.pendingPosition = progress;
                playbackView.postDelayed(new DispatchRunnable(this), 200);
            } else {
                playbackView.pendingPosition = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        playbackView.log.debug("onStartTrackingTouch()");
        playbackView.controlsVisible = false;
        playbackView.fadeOutAnimation.cancel();
        playbackView.stopTimer();
        playbackView.cancelHideControlsTimer();
        playbackView.log.debug("showControls()");
        playbackView.controlsOverlay.setVisibility(View.VISIBLE);
        playbackView.controlsVisible = false;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // drag ended, seek to the released position if it changed.
        playbackView.log.debug("onStopTrackingTouch()");

        // Seeks only when a player exists and the released progress differs from its current
        // position.
        if (playbackView.player != null) {
            if (seekBar.getProgress() != playbackView.player.getCurrentPosition()) {
                final int progress = seekBar.getProgress();
                playbackView.player.seekTo(progress);
            }
        }
    }
}
