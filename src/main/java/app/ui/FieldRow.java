/*
 * Builds a labelled form row in two layers. The constructor inflates a shared base layout holding
 * the label, description and suffix, and applies the styled attributes to them. It then inflates
 * the subclass's content layout into the horizontal container and hands the same TypedArray to
 * applyAttributes before recycling it. refreshLabel rebuilds the label text from label, uppercase
 * and required whenever a setter changes one of them.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.ixlevik.R;

import java.util.Locale;

import app.util.AppUtils;

public abstract class FieldRow extends LinearLayout {

    public TextView labelView;
    public TextView descriptionView;
    public TextView suffixView;

    public CharSequence label = "";
    public boolean required = false;
    public boolean uppercase = false;

    public FieldRow(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.fieldRowStyle);

        Resources.Theme theme = context.getTheme();
        // Indexes read below are positions in FieldRowAttributes.fieldRowAttributes, so reordering
        // that array changes what each read returns.
        TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, FieldRowAttributes.fieldRowAttributes,
                R.attr.fieldRowStyle, 0);

        // getBaseLayout runs from this constructor, so an override must not depend on subclass
        // fields, and its layout must contain the ids looked up next.
        LinearLayout.inflate(getContext(), getBaseLayout(), this);

        labelView = (TextView) findViewById(R.id.row_label);
        descriptionView = (TextView) findViewById(R.id.description);
        suffixView = (TextView) findViewById(R.id.field_row_suffix);

        // Read before setLabel and setRequired so that their refreshLabel calls already see it.
        uppercase = styledAttrs.getBoolean(6, false);
        String labelText = styledAttrs.getString(5);
        if (labelText != null) {
            setLabel(labelText);
        }
        String suffixText = styledAttrs.getString(12);
        if (suffixText != null) {
            setSuffix(suffixText);
        }
        boolean required = styledAttrs.getBoolean(10, false);
        // Called even when false, so the label view gets text at least once, empty if no label was
        // given.
        setRequired(required);
        String descriptionText = styledAttrs.getString(2);
        if (descriptionText != null) {
            descriptionView.setText(descriptionText);
            descriptionView.setVisibility(View.VISIBLE);
        }
        ViewGroup horizontalContainer = (ViewGroup) findViewById(R.id.horizontal_container);
        LinearLayout.inflate(getContext(), getContentLayout(), horizontalContainer);

        // Move the suffix view to the end of the row
        horizontalContainer.removeView(suffixView);
        horizontalContainer.addView(suffixView);

        // Runs inside this constructor, before subclass field initializers; fields a subclass sets
        // here survive only if they have no initializer.
        applyAttributes(styledAttrs);

        styledAttrs.recycle();
    }

    /**
     * Applies the subclass's own attributes.
     */
    public abstract void applyAttributes(TypedArray styledAttrs);

    public int getBaseLayout() {
        return R.layout._field_row;
    }

    public abstract int getContentLayout();

    public void refreshLabel() {
        String text = uppercase ? label.toString().toUpperCase(Locale.getDefault()) : label.toString();
        if (!required) {
            labelView.setText(text);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.append(" *");
            ForegroundColorSpan color = new ForegroundColorSpan(this.getResources().getColor(R.color.red_70));
            // Example: label "AGE" with required set gives "AGE *", and the red span covers the
            // last two characters, positions 3 to 5.
            builder.setSpan(color, builder.length() - 2, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            labelView.setText(builder);
        }
    }

    public TextView getDescription() {
        return descriptionView;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setDescription(CharSequence description) {
        descriptionView.setText(description);
        descriptionView.setVisibility(AppUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
    }

    public void setDescription(@StringRes int description) {
        setDescription(getResources().getText(description));
    }

    public void setLabel(String labelText) {
        // Stored uppercased with the default locale whatever the uppercase flag says; an empty
        // label becomes "".
        label = AppUtils.isEmpty(labelText) ? "" : labelText.toUpperCase();
        refreshLabel();
    }

    public void setLabel(@StringRes int labelStringResource) {
        setLabel(getResources().getText(labelStringResource).toString());
    }

    public void setRequired(boolean required) {
        this.required = required;
        refreshLabel();
    }

    public void setSuffix(String suffixText) {
        // A null suffix hides the view; an empty string keeps it visible.
        if (suffixText == null) {
            suffixView.setVisibility(View.GONE);
        } else {
            suffixView.setVisibility(View.VISIBLE);
            suffixView.setText(suffixText);
        }
    }
}
