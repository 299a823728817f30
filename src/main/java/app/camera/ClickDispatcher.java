/*
 * Routes button clicks for several screens through one listener class. Each constructor stores its
 * screen as target and fixes a kind code, and onClick switches on that code to run the matching
 * action. Kind 0 ends the camera capture through the fragment's view model. Kind 1 starts audio
 * capture from the capture menu. Any other kind opens a delete-evidence confirmation dialog unless
 * one is already showing.
 */
package app.camera;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.capture.CaptureSource;
import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;

public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Set by the constructor and never changed; onClick uses it to pick the cast for target, so
     * the code and the target's real type must stay paired.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ClickDispatcher(CaptureMenuFragment captureMenuFragment) {
        this.kind = 1;
        this.target = captureMenuFragment;
    }

    public ClickDispatcher(EvidenceListFragment evidenceListFragment) {
        this.kind = 2;
        this.target = evidenceListFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                baseCameraFragment.getLogger().debug("viewOrCancelButton clicked");
                baseCameraFragment.getViewModel().finishCapture();
                return;
            case 1:
                CaptureMenuFragment captureMenuFragment = (CaptureMenuFragment) this.target;
                captureMenuFragment.logger.info("Capture Audio button clicked");
                captureMenuFragment.captureHandler.captureAudio(CaptureSource.CAPTURE_MENU);
                return;
            default:
                Fragment evidenceListFragment = (EvidenceListFragment) this.target;
                // Looks up a dialog already registered under the removeEvidence tag so repeated
                // taps do not stack a second dialog; a tagged fragment that is not added does not
                // block a new one.
                Fragment existing = evidenceListFragment.getActivity().getSupportFragmentManager().findFragmentByTag("removeEvidence");
                if (existing == null || !existing.isAdded()) {
                    EvidenceListFragment.DeleteEvidenceDialog deleteEvidenceDialog = new EvidenceListFragment.DeleteEvidenceDialog();
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", 2);
                    deleteEvidenceDialog.setArguments(bundle);
                    deleteEvidenceDialog.show(evidenceListFragment.getActivity().getSupportFragmentManager(), "removeEvidence");
                    // Links the dialog back to the list fragment with request code 0 after it has
                    // been shown.
                    deleteEvidenceDialog.setTargetFragment(evidenceListFragment, 0);
                    return;
                }
                return;
        }
    }
}
