/*
 * Multiline text input with a label above it that is shown upper-cased, with a red " *" appended
 * while the field is required. Input length is capped by a LengthFilter from an XML attribute,
 * 2000 characters by default. setLabel and setRequired both re-render the label through
 * refreshLabel, using the current values of both fields.
 */
package com.tellevel.mobile.sdk.ui_components;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.FieldRowAttributes;

import com.ixlevik.R;

import java.util.Locale;

import app.util.AppUtils;

/**
 * Class which provides multiline text support
 */
public class TextMultiline extends LinearLayout {

    public EditText editText;
    public TextView labelView;
    public String label;
    public boolean required;

    public TextMultiline(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(getContext(), R.layout._text_multiline, this);
        labelView = findViewById(R.id.row_label);
        editText = findViewById(R.id.description_edit_text);
        TypedArray a;
        a = context.getTheme().obtainStyledAttributes(attrs, FieldRowAttributes.textAttributes, 0, 0);
        try {
            // The label can come from XML; it can also be set programatically.
            String l = a.getString(0);
            if (l != null) {
                setLabel(l);
            }

            // This replaces any input filters the layout set on the EditText.
            int maxLength = a.getInt(1, 2000);
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(maxLength);
            editText.setFilters(FilterArray);

        } finally {
            a.recycle();
        }
    }

    public void refreshLabel() {
        // caps the label
        String upper = label == null ? "" : label.toUpperCase(Locale.getDefault());

        if (!required) {
            labelView.setText(upper);
        } else {
            SpannableStringBuilder b = new SpannableStringBuilder(upper);
            // The red span covers the last two characters; e.g. "NAME *" has length 6, so the span
            // runs from 4 to 6.
            b.append(" *");
            b.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.red_70)), b.length() - 2, b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelView.setText(b);
        }

    }

    /**
     * Reads the value of this field
     */
    public String getValue() {
        return editText.getText().toString();
    }

    public void setLabel(String label) {
        // A label that AppUtils.isEmpty reports as empty is stored as "".
        this.label = AppUtils.isEmpty(label) ? "" : label.toUpperCase();
        refreshLabel();
    }

    /**
     * Re-rendering here means setLabel and setRequired can be called in either order.
     */
    public void setRequired(boolean required) {
        this.required = required;
        refreshLabel();
    }

    /**
     * Sets the value of this field
     */
    public void setValue(String val) {
        editText.setText(val);
    }

}
