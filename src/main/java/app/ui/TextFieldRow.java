/*
 * Adds a single value text to a FieldRow. applyAttributes, called from the FieldRow constructor,
 * finds the value view and applies its text, all-caps flag and gravity code from the styled
 * attributes; later setters change them.
 */
package app.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixlevik.R;

/**
 * FieldRow that displays a value
 */
public class TextFieldRow extends FieldRow {

    /**
     * No initializer here, as with gravityHelper: one would run after the superclass constructor
     * and overwrite what applyAttributes set.
     */
    public TextView valueView;

    public GravityHelper gravityHelper;

    public TextFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyAttributes(TypedArray typedArray) {
        valueView = (TextView) findViewById(R.id.value);
        gravityHelper = new GravityHelper();

        String valueText = typedArray.getString(18);
        setValue(valueText);
        boolean displayAllCaps = typedArray.getBoolean(19, false);
        valueView.setAllCaps(displayAllCaps);
        // A missing attribute gives code 0, which is start alignment.
        gravityHelper.applyGravity(valueView, typedArray.getInteger(17, 0));
    }

    @Override
    public int getContentLayout() {
        return R.layout._field_row_text;
    }

    public CharSequence getText() {
        return valueView.getText();
    }

    public int getTextGravity() {
        return gravityHelper.gravity;
    }

    public TextView getValueTextView() {
        return valueView;
    }

    public void setTextGravity(int inputGravity) {
        gravityHelper.applyGravity(valueView, inputGravity);
    }

    public void setValue(CharSequence valueText) {
        valueView.setText(valueText);
        // A null value hides the view, while an empty string keeps it visible.
        if (null == valueText) {
            valueView.setVisibility(View.GONE);
        } else {
            valueView.setVisibility(View.VISIBLE);
        }
    }

    public void setValue(Integer valueTextResId) {
        setValue(getResources().getText(valueTextResId));
    }

}
