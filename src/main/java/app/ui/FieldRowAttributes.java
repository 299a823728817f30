/*
 * Holds attribute id arrays handed to obtainStyledAttributes; the resulting TypedArray is read by
 * position in the array, so callers' indices depend on this order.
 */
package app.ui;

/**
 * Styleable attribute arrays of the field row views.
 */
public final class FieldRowAttributes {
    private FieldRowAttributes() {
    }

    public static final int[] optionAttributes = {2130969129, 2130969132, 2130969133, 2130969134};

    /**
     * FieldRow and TextFieldRow read this array by index, from 2 up to 19.
     */
    public static final int[] fieldRowAttributes = {2130968580, 2130968800, 2130968960, 2130969038, 2130969136,
            2130969171, 2130969172, 2130969269, 2130969330, 2130969390, 2130969467, 2130969471, 2130969478,
            2130969531, 2130969533, 2130969578, 2130969614, 2130969649, 2130969734, 2130969735, 2130969736};

    public static final int[] switchAttributes = {2130969291, 2130969292, 2130969293};

    public static final int[] textAttributes = {2130969171, 2130969330, 2130969467};

}
