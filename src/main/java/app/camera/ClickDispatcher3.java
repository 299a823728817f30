/*
 * Handles clicks for four targets through one listener, with the constructor fixing a kind code
 * that onClick switches on to recover the target's type. The camera branch starts recording only
 * when the recording state is Idle and both front and rear cameras exist. The field-row branch
 * focuses its text box and shows the keyboard, and the settings branch opens customer support. The
 * playback branch prepares an idle player and toggles play and pause.
 */
package app.camera;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.tellevel.android.mobile_camera.CameraAvailability;
import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.ixlevik.activity.CustomerSupportActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;

import java.util.Objects;

import app.ui.UiUtils;
import media.player.VideoPlayer;

public final class ClickDispatcher3 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickDispatcher3(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ClickDispatcher3(EditTextFieldRow editTextFieldRow) {
        this.kind = 1;
        this.target = editTextFieldRow;
    }

    public ClickDispatcher3(SettingsActivity settingsActivity) {
        this.kind = 2;
        this.target = settingsActivity;
    }

    public ClickDispatcher3(EvidencePlaybackView evidencePlaybackView) {
        this.kind = 3;
        this.target = evidencePlaybackView;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                baseCameraFragment.getLogger().debug("flipCameraButton clicked");
                CameraViewModel viewModel = baseCameraFragment.getViewModel();
                // Both conditions must hold; any other recording state, or any availability other
                // than FRONT_AND_REAR, makes the click a no-op.
                if (Objects.equals(viewModel.getStateMachine().getValue(), RecordingState.Idle.INSTANCE) && viewModel.getFacingSource().getValue() == CameraAvailability.FRONT_AND_REAR) {
                    viewModel.startRecording();
                    return;
                }
                return;
            case 1:
                EditTextFieldRow editTextFieldRow = (EditTextFieldRow) this.target;
                // Focus is moved to the edit text before the keyboard is shown for it.
                editTextFieldRow.editText.requestFocus();
                UiUtils.showKeyboard(editTextFieldRow.getContext(), editTextFieldRow.editText);
                return;
            case 2:
                Activity settingsActivity = (SettingsActivity) this.target;
                settingsActivity.startActivity(new Intent(settingsActivity, CustomerSupportActivity.class));
                return;
            default:
                EvidencePlaybackView evidencePlaybackView = (EvidencePlaybackView) this.target;
                VideoPlayer videoPlayer = evidencePlaybackView.player;
                // With no player bound the tap is ignored.
                if (videoPlayer != null) {
                    evidencePlaybackView.log.debug("user pressed play, player: {}", videoPlayer);
                    VideoPlayer.PlayerState state = evidencePlaybackView.player.getState();
                    boolean playWhenReady = evidencePlaybackView.player.getPlayWhenReady();
                    // An IDLE player is prepared first; the play-when-ready flag is then flipped
                    // from the value read above, so true becomes false and pauses, false becomes
                    // true and plays.
                    if (state == VideoPlayer.PlayerState.IDLE) {
                        evidencePlaybackView.player.prepare();
                    }
                    evidencePlaybackView.player.setPlayWhenReady(!playWhenReady);
                    return;
                }
                return;
        }
    }
}
