/*
 * Handles view clicks for several screens, selected by the constructor's kind. Kind 0 checks the
 * camera view model's paused source and stops recording only when it holds TRUE. Kind 1 opens the
 * capture menu. Kind 2 runs the selected-evidence upload with its button disabled. Any other kind
 * toggles the playback controls overlay and may schedule it to hide itself.
 */
package app.camera;

import android.view.View;

import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;
import app.capture.CaptureSource;
import com.ixlevik.sdk.ui.EvidencePlaybackView;
import media.player.VideoPlayer;

import java.util.Objects;

/**
 * Click listener that dispatches to one of several targets, chosen by the constructor used.
 */
public final class ClickHandler implements View.OnClickListener {
    /**
     * The constructor chooses this value. Values 0 to 2 select the first three cases and every
     * other value falls to the default, so target must be of the matching type.
     */
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int i = kind;
        int hideLater = 1;
        switch (i) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                baseCameraFragment.getLogger().debug("flashButton clicked");
                CameraViewModel cameraViewModel = baseCameraFragment.getViewModel();
                // Objects.equals treats a null value and FALSE alike, so both go to the warning
                // branch.
                if (Objects.equals(cameraViewModel.getPausedSource().getValue(), Boolean.TRUE)) {
                    cameraViewModel.stopRecording();
                    return;
                } else {
                    cameraViewModel.getLogger().warn("cannot enable flash when unsupported");
                    return;
                }
            case 1:
                CaptureMenuFragment captureMenuFragment = (CaptureMenuFragment) this.target;
                captureMenuFragment.logger.info("Capture Photo button clicked");
                captureMenuFragment.activity.navigateTo(CaptureSource.CAPTURE_MENU);
                return;
            case 2:
                EvidenceListFragment evidenceListFragment = (EvidenceListFragment) this.target;
                evidenceListFragment.log.debug("uploadSelectedEvidence");
                // The button stays disabled only while doUploadSelected runs on this thread; if
                // that call throws, the line that re-enables it is not reached.
                evidenceListFragment.views.uploadEvidenceButton.setEnabled(false);
                evidenceListFragment.log.info("Clicked upload evidence");
                evidenceListFragment.doUploadSelected();
                evidenceListFragment.views.uploadEvidenceButton.setEnabled(true);
                return;
            default:
                EvidencePlaybackView evidencePlaybackView = (EvidencePlaybackView) this.target;
                evidencePlaybackView.log.debug("toggleControls() mControlsHidden: {}", Boolean.valueOf(evidencePlaybackView.controlsVisible));
                // When controlsVisible is true, the overlay fades in and the flag is set to false;
                // otherwise it fades out and the flag becomes true, so each click reverses the one
                // before.
                if (evidencePlaybackView.controlsVisible) {
                    // The opposite fade is cancelled before the new one starts on the same
                    // overlay.
                    evidencePlaybackView.fadeOutAnimation.cancel();
                    evidencePlaybackView.log.debug("showControlsAnimated()");
                    evidencePlaybackView.controlsOverlay.startAnimation(evidencePlaybackView.fadeInAnimation);
                    evidencePlaybackView.controlsVisible = false;
                    VideoPlayer videoPlayer = evidencePlaybackView.player;
                    // Auto-hide is scheduled only when a player exists and is ready to play; a
                    // null or unready player leaves the overlay in place until the next click.
                    if (videoPlayer == null || !videoPlayer.isReadyToPlay()) {
                        hideLater = 0;
                    }
                    if (hideLater != 0) {
                        evidencePlaybackView.log.debug("hideControlsAfterDelay()");
                        evidencePlaybackView.cancelHideControlsTimer();
                        evidencePlaybackView.postDelayed(evidencePlaybackView.hideControlsRunnable, 3000L);
                    }
                } else {
                    evidencePlaybackView.fadeInAnimation.cancel();
                    evidencePlaybackView.cancelHideControlsTimer();
                    evidencePlaybackView.log.debug("hideControlsAnimated()");
                    evidencePlaybackView.controlsOverlay.startAnimation(evidencePlaybackView.fadeOutAnimation);
                    evidencePlaybackView.controlsVisible = true;
                }
                return;
        }
    }

    public ClickHandler(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ClickHandler(CaptureMenuFragment captureMenuFragment) {
        this.kind = 1;
        this.target = captureMenuFragment;
    }

    public ClickHandler(EvidenceListFragment evidenceListFragment) {
        this.kind = 2;
        this.target = evidenceListFragment;
    }

    public ClickHandler(EvidencePlaybackView evidencePlaybackView) {
        this.kind = 3;
        this.target = evidencePlaybackView;
    }
}
