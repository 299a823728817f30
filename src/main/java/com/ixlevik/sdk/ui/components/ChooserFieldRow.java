/*
 * A text field row made clickable, with an accessory indicator image. When attribute index 0 is
 * present, the indicator's icon is set from it, falling back to the disclosure icon if no resource
 * id is given. Subclasses can replace the icon later through setAccessoryIndicatorIcon.
 */
package com.ixlevik.sdk.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.ui.TextFieldRow;

import com.ixlevik.R;

public class ChooserFieldRow extends TextFieldRow {

    public ChooserFieldRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void applyAttributes(TypedArray attrs) {
        super.applyAttributes(attrs);

        setClickable(true);

        if (attrs.hasValue(0))
            setAccessoryIndicatorIcon(attrs.getResourceId(
                    0, R.drawable.ic_disclosure));
    }

    public void setAccessoryIndicatorIcon(int iconId)
    {
        final ImageView indicatorImage;

        // The current content layout must contain an AccessoryIndicator view.
        indicatorImage = findViewById(R.id.AccessoryIndicator);
        indicatorImage.setImageResource(iconId);
    }

    @Override
    public int getContentLayout() {
        return R.layout._field_row_chooser;
    }
}
