package app.ui2;

import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.tellevel.mobile.auth.model.AgencyFieldRegex;
import com.ixlevik.R;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Takes a {@link TextInputLayout} with its {@link android.widget.EditText} child
 * and hooks onto focus loss and text changed events to compute the error state.
 */
public class RegexFieldValidator {
    public TextInputLayout layout;
    public final AgencyFieldRegex regex;
    public final boolean required;
    public final Resources resources;
    public final TextWatcher textWatcher;
    public String requiredIndicator = null;

    public RegexFieldValidator(TextInputLayout layout,
                               CaptureConfig config,
                               String fallbackText) {
        // layout must already hold an EditText, and when required, a non-null hint. Otherwise this
        // constructor throws.
        this.resources = layout.getResources();

        // the field is required unless uploading without an evidence id is allowed.
        this.required = !config.allowUploadWithoutEvidenceId();
        this.regex = config.regex();
        this.layout = layout;
        EditText editText = layout.getEditText();

        if (required) {
            // add asterisk to hint to indicate field is required
            if (!layout.getHint().toString().endsWith("*")) {
                layout.setHint(layout.getHint().toString() + "*");
            }
        }

        if (required) {
            // show the required indicator from the start.
            this.layout.setHelperText(getRequiredIndicator());
        }

        // proxy the focus listener to layout the error or required indicator
        // as appropriate and dispatch to the actual focus listener set by the fragment.
        View.OnFocusChangeListener originalListener = editText.getOnFocusChangeListener();
        editText.setOnFocusChangeListener(new RegexFocusListener(this, editText, regex, fallbackText, originalListener));


        // use a regular text listener to maintain the state of the error
        // and the "* required" indicator

        this.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence sequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence sequence, int i, int i1, int i2) {
                // text content is changing, show the state as helper text
                // instead of an error.

                if (RegexFieldValidator.this.layout == null) {
                    return;
                }

                updateHelperOrError(sequence, true);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
        editText.addTextChangedListener(textWatcher);
    }

    /**
     * Updates the string/errors based on the field status
     *
     * @param text   current field value string
     * @param asHint should we update the help text, true for updating
     *               help text, false for error text.
     */
    public final void updateHelperOrError(CharSequence text, boolean asHint) {
        boolean regexValid =
                    regex != null && regex.isEnabled;

        // An empty required field shows the required indicator, not a regex mismatch. An empty
        // optional field is still checked against an enabled regex.
        if (required
                && text.toString().equals("")) {
            String indicator = getRequiredIndicator();
            if (asHint) {
                layout.setError(null);
                layout.setHelperText(indicator);
            } else {
                layout.setError(indicator);
            }
        } else if (regexValid && !regex.matches(text.toString())) {
            // show mismatch error
            final String err =
                    resources.getString(R.string.evidence_id_regex_mismatch, regex.descriptor);

            if (asHint) {
                layout.setError(null);
                layout.setHelperText(err);
            } else {
                layout.setError(err);
            }
        } else {
            if (required) {
                // Error is cleared so the helper text is shown in its place.
                layout.setError(null);
                layout.setHelperText(getRequiredIndicator());
            } else {
                layout.setError(null);
                // A single space rather than null keeps helper text enabled, so the helper line
                // stays reserved.
                layout.setHelperText(" ");
            }
        }
    }

    /**
     * Unhooks the validator from its views (the fragment's view is going away): the text watcher is
     * removed and layout cleared, so the listeners that remain do nothing.
     */
    public void detachView() {
        if (layout != null && layout.getEditText() != null) {
            layout.getEditText().removeTextChangedListener(textWatcher);
        }
        layout = null;
    }

    /**
     * Resolved once, then cached.
     */
    public final String getRequiredIndicator() {
        if (requiredIndicator == null) {
            requiredIndicator = resources.getString(R.string.field_required_indicator);
        }

        return requiredIndicator;
    }

}
