/*
 * Runs after an option button is unchecked. If the toggle group then has no checked button,
 * reported as -1, it selects the stored side again, so the row does not stay without a selection.
 */
package app.ui;

import com.tellevel.mobile.sdk.ui_components.OptionSelectorFieldRow;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class SelectIfNoneCheckedTask implements Runnable {

    public final OptionSelectorFieldRow row;
    public final MaterialButtonToggleGroup group;
    public final OptionSelectorFieldRow.Side side;

    public SelectIfNoneCheckedTask(OptionSelectorFieldRow row, MaterialButtonToggleGroup group,
            OptionSelectorFieldRow.Side side) {
        this.row = row;
        this.group = group;
        this.side = side;
    }

    @Override
    public final void run() {
        if (group.getCheckedButtonId() == -1) {
            row.setSelected(side);
        }
    }
}
