package app.ui;

import com.ixlevik.R;

/**
 * Styleable attribute arrays of the field row views.
 */
public final class FieldRowAttributes {
    private FieldRowAttributes() {
    }

    /**
     * Entries are read by position; for example, FieldRow reads index 5 as the label text. Keep
     * the order. obtainStyledAttributes expects the IDs in ascending order.
     * The arrays come from the declare-styleables in res/values/ui.xml (aapt gives attrs type 0x01,
     * so the 0x7f04xxxx ids written here before cannot be kept).
     */
    public static final int[] optionAttributes = R.styleable.ButtonWithIndicator;

    public static final int[] fieldRowAttributes = R.styleable.FieldRow;

    public static final int[] switchAttributes = R.styleable.ProgressButton;

    public static final int[] textAttributes = R.styleable.TextMultiline;

}
