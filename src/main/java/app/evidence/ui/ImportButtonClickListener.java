/*
 * Handles the capture menu's import button. It logs the click and stops with a warning when the
 * loaded config has import disabled; otherwise it starts ImportEvidenceActivity for a result with
 * request code 102.
 */
package app.evidence.ui;

import android.content.Intent;
import android.view.View;

import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.ImportEvidenceActivity;

public final class ImportButtonClickListener implements View.OnClickListener
{
    public final CaptureMenuFragment fragment;

    public ImportButtonClickListener(final CaptureMenuFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(final View view) {
        final CaptureMenuFragment fragment = this.fragment;
        fragment.logger.info("Import Evidence button clicked");
        final HomeActivity activity = fragment.activity;
        if (!activity.configManager.loadConfig().importEnabled()) {
            activity.log.warn("not allowed to use citizen per agency setting");
            return;
        }
        final Intent intent = new Intent(activity, ImportEvidenceActivity.class);
        // If an ImportEvidenceActivity is already in the task, CLEAR_TOP closes the activities
        // above it instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 102);
    }
}
