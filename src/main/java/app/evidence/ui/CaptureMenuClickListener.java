/*
 * Handles clicks for two different owners, picked by which constructor built it. With a capture
 * menu fragment it opens PesActivity, but only when the loaded config has citizen enabled, and it
 * sets the host's capture source to the capture menu first. With an evidence list fragment it
 * calls setPagerItem(true) on that fragment's home activity.
 */
package app.evidence.ui;

import android.content.Intent;
import android.view.View;

import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.PesActivity;

public final class CaptureMenuClickListener implements View.OnClickListener
{
    /**
     * 0 for a CaptureMenuFragment owner and 1 for an EvidenceListFragment owner. onClick casts
     * owner by this value, and any value other than 0 takes the evidence list path.
     */
    public final int type;
    public final Object owner;

    public CaptureMenuClickListener(final CaptureMenuFragment captureMenuFragment) {
        this.type = 0;
        this.owner = captureMenuFragment;
    }

    public CaptureMenuClickListener(final EvidenceListFragment evidenceListFragment) {
        this.type = 1;
        this.owner = evidenceListFragment;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.type) {
            default: {
                final Object owner = this.owner;
                ((EvidenceListFragment)owner).homeActivity.setPagerItem(true);
                break;
            }
            case 0: {
                final Object owner = this.owner;
                final CaptureMenuFragment captureMenuFragment = (CaptureMenuFragment)owner;
                captureMenuFragment.logger.info("PES button clicked");
                final HomeActivity homeActivity = captureMenuFragment.activity;
                if (!homeActivity.configManager.loadConfig().citizenEnabled()) {
                    homeActivity.log.warn("not allowed to use citizen per agency setting");
                    break;
                }
                homeActivity.captureSource = "CAPTURE_MENU";
                homeActivity.startActivity(new Intent(homeActivity, PesActivity.class));
            }
        }
    }
}
