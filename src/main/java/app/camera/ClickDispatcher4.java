/*
 * Dispatches clicks for the camera capture button and the playback full-screen control through a
 * kind code set by each constructor. The capture branch accepts a press only in the Idle or
 * Recording state and passes whether it was Idle to closeCamera. The playback branch reaches the
 * full-screen listener's activity and has it finish with a result.
 */
package app.camera;

import android.view.View;

import com.ixlevik.activity.VideoViewActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;

public final class ClickDispatcher4 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher4(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ClickDispatcher4(EvidencePlaybackView evidencePlaybackView) {
        this.kind = 1;
        this.target = evidencePlaybackView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                baseCameraFragment.getLogger().debug("captureBtn clicked");
                CameraViewModel viewModel = baseCameraFragment.getViewModel();
                viewModel.getLogger().info("recordButtonPressed()");
                RecordingState state = viewModel.getStateMachine().getValue();
                // Computed once so the same value both gates the call and tells closeCamera
                // whether the press came from Idle (true) or Recording (false); any other state
                // only logs a warning.
                boolean idle = state instanceof RecordingState.Idle;
                if (idle || state instanceof RecordingState.Recording) {
                    viewModel.closeCamera(idle);
                } else {
                    viewModel.getLogger().warn("invalid state for record button to be pressed");
                }
                return;
            default:
                EvidencePlaybackView.FullScreenListener fullScreenListener = ((EvidencePlaybackView) this.target).fullScreenListener;
                if (fullScreenListener != null) {
                    // Relies on the listener being a CallbackAdapter whose target is the
                    // VideoViewActivity; any other listener type fails this cast.
                    VideoViewActivity videoViewActivity = (VideoViewActivity) ((CallbackAdapter) fullScreenListener).target;
                    videoViewActivity.finishWithResult();
                    return;
                }
                return;
        }
    }
}
