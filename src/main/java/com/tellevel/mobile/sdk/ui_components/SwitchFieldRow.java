package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import app.ui.FieldRow;
import app.ui.SwitchCheckedListener;

import com.ixlevik.R;

public class SwitchFieldRow extends FieldRow {

    public OnSwitchListener switchListener;
    public SwitchCompat switchButton;

    public SwitchFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The label beside the switch, on one line (the label's weight below needs that line). */
    @Override
    public int getBaseLayout() {
        return R.layout._field_row_partitioned;
    }

    @Override
    public int getContentLayout() {
        return R.layout._field_row_switch;
    }

    /**
     * Applies the arguments from xml views to variables in this object or related views.
     *
     * @param a Contains all the attributes associated to the XML view, so that they can be applied
     *          to this object
     */
    @Override
    public void applyAttributes(TypedArray a) {
        // switchButton stays null until this runs, so setEnabled, getValue and setValue depend on
        // it having run.
        switchButton = findViewById(R.id.switch_button);
        // Indices refer to the TypedArray passed in. Defaults are unchecked and enabled.
        boolean checked = a.getBoolean(1, false);
        boolean enabled = a.getBoolean(15, true);
        // The initial state is set before the listener is attached, so it does not fire for it.
        switchButton.setChecked(checked);
        switchButton.setEnabled(enabled);
        switchButton.setOnCheckedChangeListener(new SwitchCheckedListener(this));
        // Zero width with weight 2.5 makes the label share the row width by weight.
        labelView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2.5f));

    }

    /**
     * Gets the value of this field
     */
    public boolean getValue() {
        return switchButton.isChecked();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Keeps the switch enabled state in step with the row.
        super.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }

    /**
     * Sets the listener for this object.
     *
     * @param switchListener to set
     */
    public void setOnSwitchListener(OnSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * sets the value of this object.
     *
     * @param value to set
     */
    public void setValue(boolean value) {
        // Fires the checked listener when the value actually changes.
        switchButton.setChecked(value);
    }

    public interface OnSwitchListener {
        void onSwitchChanged(boolean on);
    }
}
