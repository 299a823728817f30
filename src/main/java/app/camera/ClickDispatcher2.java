/*
 * Dispatches clicks for five unrelated screens from one View.OnClickListener, chosen by the kind
 * code each constructor stores alongside its target. onClick casts target back to the type that
 * code implies and runs one action: marking the camera ready, logging in or out from settings,
 * starting video capture, opening single or bulk edit for selected evidence, or launching a
 * country chooser for a phone field. No state is shared between kinds; each branch reads only its
 * own target.
 */
package app.camera;

import android.content.Intent;
import android.view.View;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.ixlevik.activity.BulkEditActivity;
import com.ixlevik.activity.EvidenceDetailActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.activity.CountryChooser;
import com.ixlevik.sdk.ui.components.PhoneFieldRow;

import java.util.Iterator;
import java.util.Objects;
import java.util.Set;

import app.activity.BaseActivity;
import app.capture.CaptureSource;
import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;

public final class ClickDispatcher2 implements View.OnClickListener {
    /**
     * Fixed per constructor: 0 camera fragment, 1 settings, 2 capture menu, 3 evidence list,
     * anything else phone field row; onClick relies on it matching target's real type.
     */
    public final int kind;
    public final Object target;

    public ClickDispatcher2(BaseCameraFragment baseCameraFragment) {
        this.kind = 0;
        this.target = baseCameraFragment;
    }

    public ClickDispatcher2(SettingsActivity settingsActivity) {
        this.kind = 1;
        this.target = settingsActivity;
    }

    public ClickDispatcher2(CaptureMenuFragment captureMenuFragment) {
        this.kind = 2;
        this.target = captureMenuFragment;
    }

    public ClickDispatcher2(EvidenceListFragment evidenceListFragment) {
        this.kind = 3;
        this.target = evidenceListFragment;
    }

    public ClickDispatcher2(PhoneFieldRow phoneFieldRow) {
        this.kind = 4;
        this.target = phoneFieldRow;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                BaseCameraFragment baseCameraFragment = (BaseCameraFragment) this.target;
                CameraViewModel viewModel = baseCameraFragment.getViewModel();
                // Acts only when the ready flag is not already TRUE; a null or FALSE value counts
                // as not ready, and a tap after the flag is TRUE does nothing.
                Object ready = viewModel.getReadySource().getValue();
                Boolean value = Boolean.TRUE;
                if (!Objects.equals(ready, value)) {
                    // The pending timeout task is removed before the flag is set, so that task is
                    // no longer queued on the handler once the camera is marked ready.
                    viewModel.getHandler().removeCallbacks(viewModel.getTimeoutTask());
                    viewModel.getReadySource().setValue(value);
                    return;
                }
                return;
            case 1:
                SettingsActivity settingsActivity = (SettingsActivity) this.target;
                // Signed-in users get a logout confirmation dialog; otherwise a login is requested
                // for a cookie-session token.
                if (settingsActivity.loginManager.isSignedIn()) {
                    new SettingsActivity.LogoutDialogFragment().show(settingsActivity.getSupportFragmentManager(), "DIALOG");
                    return;
                }
                LoginLauncher loginLauncher = settingsActivity.loginManager;
                settingsActivity.resultHandler.requestLogin(loginLauncher, LoginLauncher.TokenType.CookieSession);
                return;
            case 2:
                CaptureMenuFragment captureMenuFragment = (CaptureMenuFragment) this.target;
                captureMenuFragment.logger.info("Capture Video button clicked");
                captureMenuFragment.captureHandler.captureVideo(CaptureSource.CAPTURE_MENU);
                return;
            case 3:
                EvidenceListFragment evidenceListFragment = (EvidenceListFragment) this.target;
                evidenceListFragment.log.debug("editSelectedEvidence");
                Set<Long> selectedIds = evidenceListFragment.evidenceAdapter.getSelectedIds();
                Iterator<Long> iterator = selectedIds.iterator();
                int index = 0;
                // Copies the selected ids into a primitive array in the set's iteration order;
                // with three ids selected, index runs 0, 1, 2 and fills the whole array.
                long[] ids = new long[selectedIds.size()];
                while (iterator.hasNext()) {
                    ids[index] = iterator.next().longValue();
                    index++;
                }
                // Exactly one selection opens the detail screen for ids[0]; zero or several go to
                // bulk edit with request code 12, so an empty selection launches bulk edit with an
                // empty array.
                if (selectedIds.size() == 1) {
                    Intent createIntent = EvidenceDetailActivity.createIntent(evidenceListFragment.application, ids[0], false);
                    evidenceListFragment.getActivity().startActivity(createIntent);
                    return;
                }
                Intent intent = new Intent(evidenceListFragment.homeActivity, BulkEditActivity.class);
                intent.putExtra("evidence_ids", ids);
                evidenceListFragment.startActivityForResult(intent, 12);
                return;
            default:
                PhoneFieldRow phoneFieldRow = (PhoneFieldRow) this.target;
                Intent intent2 = new Intent(phoneFieldRow.getContext(), CountryChooser.class);
                // Passes the row's current ISO code as current_value; the result returns to the
                // hosting activity under request code 10021, and the row's context must be a
                // BaseActivity or the cast throws.
                intent2.putExtra("current_value", phoneFieldRow.countryInfo.isoCode);
                ((BaseActivity) phoneFieldRow.getContext()).startActivityForResult(intent2, 10021);
                return;
        }
    }
}
