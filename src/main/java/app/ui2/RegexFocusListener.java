package app.ui2;

import android.view.View;
import android.widget.EditText;

import com.tellevel.mobile.auth.model.AgencyFieldRegex;

import app.util.AppUtils;

/**
 * Updates the helper/error state of the validator's layout on focus changes, then forwards
 * the event to the original {@link View.OnFocusChangeListener} of the view.
 */
public final class RegexFocusListener implements View.OnFocusChangeListener {
    public final RegexFieldValidator validator;
    public final EditText editText;
    public final AgencyFieldRegex regex;
    public final String fallbackText;
    public final View.OnFocusChangeListener originalListener;

    public RegexFocusListener(RegexFieldValidator validator,
                              EditText editText,
                              AgencyFieldRegex regex,
                              String fallbackText,
                              View.OnFocusChangeListener originalListener) {
        this.validator = validator;
        this.editText = editText;
        this.regex = regex;
        this.fallbackText = fallbackText;
        this.originalListener = originalListener;
    }

    /**
     * With a null validator layout nothing happens at all, including the forward to the original
     * listener.
     */
    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        RegexFieldValidator validator = this.validator;
        EditText editText = this.editText;
        AgencyFieldRegex regex = this.regex;
        String fallbackText = this.fallbackText;
        View.OnFocusChangeListener originalListener = this.originalListener;

        if (validator.layout != null) {
            final String value;

            if (editText.getText() != null) {
                value = editText.getText().toString();
            } else {
                value = "";
            }

            String newValue;
            if (hasFocus) {
                // we have focus, show the expected format as hint.
                if (regex != null && regex.isEnabled) {
                    editText.setHint(regex.descriptor);
                }

                // fill in the fallback text if the field is still empty.
                if (AppUtils.isEmpty(value) && !AppUtils.isEmpty(fallbackText)) {
                    editText.setText(fallbackText);
                    editText.setSelection(fallbackText.length());
                    newValue = fallbackText;
                } else {
                    newValue = value;
                }
            } else {
                // focus lost, clear the format hint.
                editText.setHint(null);
                newValue = value;
            }

            // update the validation state: as helper text while focused,
            // as error text once focus is lost.

            validator.updateHelperOrError(newValue, hasFocus);

            // Forwarded after this listener's update. It is null when the view had no listener
            // before.
            if (originalListener != null) {
                originalListener.onFocusChange(view, hasFocus);
            }
        }
    }
}
