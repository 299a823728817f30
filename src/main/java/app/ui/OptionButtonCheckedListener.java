package app.ui;

import android.os.Handler;
import android.view.View;

import com.tellevel.mobile.sdk.ui_components.OptionSelectorFieldRow;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Shows the value row of the checked option and clears the other one.
 */

public final class OptionButtonCheckedListener implements MaterialButtonToggleGroup.OnButtonCheckedListener {
    public final OptionSelectorFieldRow row;

    public OptionButtonCheckedListener(OptionSelectorFieldRow row) {
        this.row = row;
    }

    @Override
    public final void onButtonChecked(
            final MaterialButtonToggleGroup group, final int checkedIndex, final boolean isChecked) {
        // Without a listener nothing happens, including no re-selection.
        if (null == row.optionSelectedListener) {
            return;
        }
        OptionSelectorFieldRow.Side side = row.toSelection(checkedIndex);
        if (isChecked) {
            // The listener must be a PesActivity, or the cast throws.
            PesActivity activity = (PesActivity) row.optionSelectedListener;
            CaptureConfig config = activity.configManager.loadConfig();
            if (OptionSelectorFieldRow.Side.LEFT.equals(side)) {
                // The hidden row's value is cleared, so only the checked side keeps a value.
                activity.phoneRow.setVisibility(View.VISIBLE);
                activity.emailRow.setVisibility(View.GONE);
                activity.emailRow.setValue("");
            } else {
                activity.emailRow.setVisibility(View.VISIBLE);
                activity.phoneRow.setVisibility(View.GONE);
                activity.phoneRow.setValue("");
            }
            activity.updateKeepInfoRow();
        } else {
            // Unchecking leaves the group without a selection; re-select later if still none is checked
            Handler handler = row.getHandler();
            if (handler != null) {
                // Deferred so the group's state is read after this callback returns. If the row
                // has no handler, nothing is re-selected.
                handler.post(new SelectIfNoneCheckedTask(row, group, side));
            }
        }
    }
}
