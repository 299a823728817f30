/*
 * Checks user-entered fields and signals a bad value by throwing ModelError with a localized
 * message taken from Resources. A null or otherwise acceptable value returns normally.
 */
package app.util;

import android.content.res.Resources;
import android.text.TextUtils;

import com.tellevel.mobile.auth.model.AgencyFieldRegex;
import com.ixlevik.R;
import com.ixlevik.sdk.model.ModelError;

import java.util.regex.Pattern;

public class FieldValidator {
    /**
     * Pattern: 1 to 256 local-part characters, an "@", a domain label of up to 65 characters that
     * starts alphanumeric, then one or more dot-prefixed labels.
     */
    public static final Pattern emailPattern = Pattern.compile("[a-zA-Z0-9'\\+\\.\\_\\%\\-]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    public static void validateCaseId(Resources resources, String caseId, AgencyFieldRegex regex) throws ModelError {
        // A null or empty case id is accepted. The checks run only when a value is present.
        if (!TextUtils.isEmpty(caseId)) {
            if (caseId.length() > 24) {
                throw ModelError.lengthTooLong(resources, 24, resources.getString(R.string.field_case_id));
            } else if (regex != null && !regex.matches(caseId)) {
                // The mismatch message includes regex.descriptor so the user sees what format is
                // expected. A null regex skips this check.
                throw new ModelError(ModelError.ERROR_INVALID_CHARS, resources.getString(R.string.evidence_id_regex_mismatch, new Object[]{regex.descriptor}));
            }
        }
    }

    public static void validatePhoneNumber(Resources resources, String phoneNumber, String countryCode) throws ModelError {
        int minLength = 7;
        // The country code is compared case-insensitively, so "us" also raises the minimum to 10.
        // Any other code, or null, keeps 7.
        if (countryCode != null && countryCode.toUpperCase().equals("US")) {
            minLength = 10;
        }
        String fieldName = resources.getString(R.string.field_cell_phone_number);
        if (phoneNumber != null && phoneNumber.length() < minLength) {
            throw ModelError.minLengthNotMet(resources, minLength, fieldName);
        } else if (phoneNumber != null && phoneNumber.length() > 14) {
            throw ModelError.lengthTooLong(resources, 14, fieldName);
        } else if (phoneNumber != null && !phoneNumber.matches("\\+?\\d{" + minLength + ",14}")) {
            throw new ModelError(ModelError.ERROR_INVALID_CHARS, resources.getString(R.string.error_invalid_phone));
        }
    }
}
