/*
 * Forwards a switch's new checked state to the row's switchListener, which is read on each change
 * so a listener set later is used; does nothing while it is null.
 */
package app.ui;

import android.widget.CompoundButton;

import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;

public final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final SwitchFieldRow row;

    public SwitchCheckedListener(SwitchFieldRow row) {
        this.row = row;
    }

    @Override
    public final void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        SwitchFieldRow.OnSwitchListener listener = row.switchListener;
        if (null != listener) {
            listener.onSwitchChanged(arg1);
        }
    }

}
