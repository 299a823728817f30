/*
 * Two-choice selector row: it inflates a toggle group with left and right buttons, labels them
 * from styled attributes, and converts the checked button id to a Side. The constructor selects
 * LEFT because defaultIndex is 0. setSelected checks a button by id, and getSelected reads the
 * checked id back through toSelection.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;


import app.ui.FieldRowAttributes;
import app.ui.OptionButtonCheckedListener;

import com.ixlevik.R;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

/**
 * Custom widget that consists of a button with two clearly defined sides (left and right) that can be
 * selected individually. It is meant for simple selections from only two choices.
 */
public class OptionSelectorFieldRow  extends LinearLayout {

    /**
     * With 0 the constructor selects LEFT; any other value would select RIGHT.
     */
    public static final int defaultIndex = 0;

    public MaterialButtonToggleGroup toggleGroup;
    public Button leftButton;
    public Button rightButton;
    public OptionSelectedListener optionSelectedListener;

    public OptionSelectorFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.fieldRowStyle);
        // The styled attributes are read until the end of the constructor and recycled there.
        TypedArray a = context.obtainStyledAttributes(attrs, FieldRowAttributes.fieldRowAttributes, R.attr.fieldRowStyle, 0);

        inflate(getContext(), R.layout._field_row_option_selector, this);

        leftButton = findViewById(R.id.left);
        rightButton = findViewById(R.id.right);
        // When an attribute is absent, the button keeps the text from the inflated layout.
        String leftButtonValue = a.getString(7);
        if (leftButtonValue != null) {
            leftButton.setText(leftButtonValue);
        }
        String rightButtonValue = a.getString(11);
        if (rightButtonValue != null) {
            rightButton.setText(rightButtonValue);
        }

        toggleGroup = findViewById(R.id.OptionSelectorButtonGroup);
        // The checked listener is added before the initial setSelected, so it also sees that first
        // check.
        toggleGroup.addOnButtonCheckedListener(new OptionButtonCheckedListener(this));
        setSelected(defaultIndex == 0 ? Side.LEFT : Side.RIGHT);
        a.recycle();
    }

    public void setOptionSelectedListener(OptionSelectedListener optionSelectedListener) {
        this.optionSelectedListener = optionSelectedListener;
    }

    public Side getSelected() {
        // Any id other than the two buttons makes toSelection throw, so the LEFT fallback covers
        // only a LEFT result.
        Side selected = toSelection(toggleGroup.getCheckedButtonId());
        if (Side.RIGHT.equals(selected)) {
            return Side.RIGHT;
        }
        return Side.LEFT;
    }

    public void setSelected(Side newSide) {
        switch (newSide) {
            case LEFT:
                toggleGroup.check(R.id.left);
                break;
            case RIGHT:
                toggleGroup.check(R.id.right);
                break;
        }
    }

    public enum Side {
        LEFT,
        RIGHT;
    }

    /**
     * Maps the two button ids to sides; any other id throws IllegalArgumentException naming the
     * id.
     */
    public final Side toSelection(int id) {
        if (id == R.id.right) {
            return Side.RIGHT;
        } else if (id == R.id.left) {
            return Side.LEFT;
        }
        throw new IllegalArgumentException("Invalid id " + id);
    }

    public interface OptionSelectedListener {
    }
}
