/*
 * Collects static view helpers: a resource-driven file size and type formatter, a theme attribute
 * lookup, soft keyboard show and hide, and a listener that swaps a TextView's text when its
 * fade-out ends and then fades it back in.
 */
package app.ui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;

import com.ixlevik.R;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListener;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

public class UiUtils {

    /**
     * Formats a file size using the file size suffix and string format defined by resources,
     * together with the capitalized file type.
     *
     * @return formatted string
     */
    public static String formatFileSizeAndType(long fileSize, String fileType, Context ctx) {
        String formatString = ctx.getString(R.string.file_size_and_type_format);
        // get file size suffix array
        String[] suffixes = ctx.getResources().getStringArray(R.array.file_size_suffixes);
        // correctly capitalize file type
        StringBuilder typeString = new StringBuilder(fileType.toLowerCase());
        // Rebuilds the type with only its first letter in upper case, so "PDF" becomes "Pdf"; an
        // empty fileType throws here.
        typeString.deleteCharAt(0);
        typeString.insert(0, Character.toUpperCase(fileType.charAt(0)));

        if (fileSize <= 0) {
            return String.format(formatString, ctx.getString(R.string.file_size_zero), suffixes[0],
                    typeString.toString());
        } else {
            double d = (double) fileSize;
            // The floor of the base-1024 logarithm picks the unit: 1536 gives log1024 of about
            // 1.06, so index 1, and the number becomes 1536 / 1024 = 1.5 with suffixes[1].
            int index = (int) (Math.log10(d) / Math.log10(1024));
            // Sizes past the last suffix stay on it, so the number can exceed 1024.
            int position = Math.min(suffixes.length - 1, index);
            // get the decimal format from resources
            DecimalFormat decimalFormat = new DecimalFormat(ctx
                    .getString(R.string.file_size_decimal_format));
            double sizeNumber = d / Math.pow(1024, position);
            return String.format(formatString, decimalFormat
                    .format(sizeNumber), suffixes[position], typeString.toString());
        }
    }

    public static int resolveAttr(Context context, @AttrRes int res, @ColorInt int defaultVal) {
        TypedValue typedValue = new TypedValue();
        // With resolveRefs true, a reference is followed to its final value; data is returned raw,
        // and for color attributes it holds the color. An attribute missing from the theme yields
        // defaultVal.
        if (context.getTheme().resolveAttribute(res, typedValue, true)) {
            return typedValue.data;
        } else {
            return defaultVal;
        }
    }

    public static void hideKeyboard(Context context, View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(Context context, View view) {
        // The keyboard is asked for only when the view takes focus; view must be non-null.
        if (view.requestFocus()) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static class TextFadeListener implements ViewPropertyAnimatorListener {
        /**
         * A weak reference, so a pending animation does not keep the TextView alive.
         */
        public final WeakReference<TextView> textView;
        public final String text;

        public TextFadeListener(TextView textView, String text) {
            this.textView = new WeakReference<>(textView);
            this.text = text;
        }

        @Override
        public void onAnimationCancel(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
            TextView tv = textView.get();
            if (null != tv) {
                tv.setText(text);
                // The listener is cleared first so that the end of the fade-in does not run
                // onAnimationEnd again.
                ViewCompat.animate(tv).setListener(null).alpha(1.0f);
            }
        }

        @Override
        public void onAnimationStart(View view) {
        }
    }
}
