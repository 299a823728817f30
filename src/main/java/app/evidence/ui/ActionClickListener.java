/*
 * Routes clicks for two owners through one listener class, choosing the branch by the constructor
 * used. For the evidence detail screen, a click starts or retries an upload of evidence that is
 * not yet uploaded, or hands it to the host as deleted while an upload is under way. For the
 * policy notification dialog, a click dismisses the dialog.
 */
package app.evidence.ui;

import android.view.View;

import com.ixlevik.model.provider.EvidenceContract;

public final class ActionClickListener implements View.OnClickListener {
    /**
     * Set only by the constructors: 0 for the evidence detail action, 1 for the policy dialog;
     * onClick casts target by this value.
     */
    public final int kind;
    public final Object target;

    public ActionClickListener(EvidenceDetailFragment evidenceDetailFragment) {
        this.kind = 0;
        this.target = evidenceDetailFragment;
    }

    public ActionClickListener(PolicyNotificationDialogFragment policyNotificationDialogFragment) {
        this.kind = 1;
        this.target = policyNotificationDialogFragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EvidenceDetailFragment fragment = (EvidenceDetailFragment) this.target;
                EvidenceContract.UploadStatus2 status = fragment.statusResolver.getUploadStatus(fragment.evidence.contentId);
                // Evidence that is already uploaded ignores the click entirely.
                if (!fragment.evidence.isUploaded()) {
                    // Start (or retry) the upload unless one is already in progress, which gets cancelled instead
                    if (status == null || status == EvidenceContract.UploadStatus2.FAILED || status == EvidenceContract.UploadStatus2.CANCELED) {
                        fragment.logger.debug("uploadEvidence() {}", fragment.evidence.contentId);
                        // The host hears about the update only when doSave reports success; a
                        // failed save ends the click silently.
                        if (fragment.doSave(true, true)) {
                            fragment.host.onEvidenceUpdated(fragment.evidence.contentId);
                            return;
                        }
                        return;
                    }
                    fragment.logger.trace("cancelUpload()");
                    // Reached for any status other than null, FAILED or CANCELED.
                    fragment.host.onEvidenceDeleted(fragment.evidence.contentId);
                    return;
                }
                return;
            // Any kind other than 0, in practice 1, treats target as the policy dialog.
            default:
                PolicyNotificationDialogFragment dialogFragment = (PolicyNotificationDialogFragment) this.target;
                dialogFragment.getDialog().dismiss();
                return;
        }
    }
}
