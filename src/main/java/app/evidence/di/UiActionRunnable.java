package app.evidence.di;

import android.content.Intent;

import androidx.lifecycle.Lifecycle;

import analytics.AnalyticsProperty;

import com.tellevel.mobile.sdk.ui_components.OptionSelectorFieldRow;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.activity.SendAnotherActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.ui.EvidencePlaybackView;

import java.util.Arrays;

import app.util.AppUtils;

/**
 * One runnable for several actions. Each constructor fixes kind, which selects the branch in
 * run(), and target is cast to the matching type there.
 */
public final class UiActionRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public UiActionRunnable(PesActivity activity) {
        this.kind = 1;
        this.target = activity;
    }

    public UiActionRunnable(SettingsActivity activity) {
        this.kind = 2;
        this.target = activity;
    }

    public UiActionRunnable(EvidencePlaybackView view) {
        this.kind = 3;
        this.target = view;
    }

    public UiActionRunnable(UploadHandler handler) {
        this.kind = 0;
        this.target = handler;
    }

    @Override
    public final void run() {

        switch (kind) {
            case 1: {
                PesActivity pesActivity = (PesActivity) target;
                // The setting strings are lowercased, so a null id, categories or description
                // throws here. For delivery method, LEFT reports "phone" and any other selection,
                // including null, reports "email".
                AnalyticsProperty[] properties = new AnalyticsProperty[]{
                        new AnalyticsProperty("Field Setting - ID", pesActivity.citizenSettings.id.toString().toLowerCase()),
                        new AnalyticsProperty("Field Setting - Categories", pesActivity.citizenSettings.categories.toString().toLowerCase()),
                        new AnalyticsProperty("Field Setting - Description", pesActivity.citizenSettings.description.toString().toLowerCase()),
                        new AnalyticsProperty("Field Req - First", pesActivity.citizenSettings.requireFirstName),
                        new AnalyticsProperty("Field Req - Middle", pesActivity.citizenSettings.requireMiddleName),
                        new AnalyticsProperty("Field Req - Last", pesActivity.citizenSettings.requireLastName),
                        new AnalyticsProperty("Field Req - Dob", pesActivity.citizenSettings.requireDateOfBirth),

                        new AnalyticsProperty("Field Used - ID", !pesActivity.idRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Categories", !pesActivity.categoryRow.getCategories().isEmpty()),
                        new AnalyticsProperty("Field Used - Description", !pesActivity.descriptionRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - First", !pesActivity.firstNameRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Middle", !pesActivity.middleNameRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Last", !pesActivity.lastNameRow.getValue().isEmpty()),
                        new AnalyticsProperty("Field Used - Dob", !pesActivity.dobRow.getValue().isEmpty()),

                        new AnalyticsProperty("Field Len - Description", pesActivity.descriptionRow.getValue().length()),

                        new AnalyticsProperty("Field Val - Store Info", pesActivity.keepInfoRow.getValue()),
                        new AnalyticsProperty("Field Val - Delivery Method", OptionSelectorFieldRow.Side.LEFT .equals(pesActivity.typeSelector.getSelected())? "phone" : "email")
                };

                pesActivity.analytics.track("Invite Sent", Arrays.asList(properties));
                // The id and categories are kept before clearForm runs so they remain available
                // afterwards.
                pesActivity. previousId = pesActivity.idRow.getValue();
                pesActivity. previousCategories = AppUtils.asArrayList(pesActivity.categoryRow.getCategories());
                pesActivity. clearForm();
                // Request code 10213 marks the SendAnotherActivity result when it comes back
                // through onActivityResult.
                pesActivity.startActivityForResult(new Intent(pesActivity, SendAnotherActivity.class), 10213);
                break;
            }
            case 2: {
                SettingsActivity settingsActivity = (SettingsActivity) target;
                // Account info is refreshed only in STARTED or RESUMED. CREATED, INITIALIZED and
                // DESTROYED skip the refresh.
                if (settingsActivity.getLifecycle().getCurrentState().compareTo(Lifecycle.State.STARTED) >= 0) {
                    settingsActivity.updateAccountInfo();
                }
                break;
            }
            case 3: {
                EvidencePlaybackView playbackView = (EvidencePlaybackView) target;
                playbackView.log.debug("hideControlsRunnable:run()");
                // Does nothing while the view is not attached.
                if (playbackView.isAttached) {
                    playbackView.log.debug("hideControlsAnimated()");
                    playbackView.controlsOverlay.startAnimation(playbackView.fadeOutAnimation);
                    playbackView.controlsVisible = true;
                }
                break;
            }
            case 0: {
                // The upload handler's own state runnable drives the next queued state.
                UploadHandler uploadHandler = (UploadHandler) target;
                uploadHandler.new UiActionRunnable().run();
                break;
            }
        }

    }
}
