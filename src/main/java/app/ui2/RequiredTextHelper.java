package app.ui2;

import android.widget.TextView;

/**
 * Handles updating text for a field and mix in required indicator.
 */
public class RequiredTextHelper {

    /**
     * Appends "*" only when required and not already present. Otherwise s is set unchanged.
     */
    public static void setTextWithRequiredMarker(TextView view, CharSequence s, boolean required) {
        if (required) {
            if (!s.toString().endsWith("*")) {
                view.setText(s + "*");
                return;
            }
        }

        view.setText(s);
    }
}
