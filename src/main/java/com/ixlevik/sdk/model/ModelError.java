/*
 * Carries a numeric error code and a ready-to-show message. The error is built either from string
 * resources by the static factories or from a wrapped Throwable. The message is kept in its own
 * field instead of being passed to Exception, so getMessage and getLocalizedMessage are overridden
 * to return it. Equality is defined on code and message only.
 */
package com.ixlevik.sdk.model;

import android.content.res.Resources;

import com.ixlevik.R;

import java.util.Objects;

public class ModelError extends Exception{
    private static final long serialVersionUID = -3294109460567137223L;
    /**
     * Codes callers compare against the code field; only ERROR_WRAPPED_EXCEPTION is assigned
     * internally, by the Throwable constructor.
     */
    public static int ERROR_FIELD_REQUIRED = 1010;
    public static int ERROR_MIN_LENGTH_NOT_MET = 1001;
    public static int ERROR_LENGTH_TOO_LONG = 1002;
    public static int ERROR_INVALID_CHARS = 1003;
    public static int ERROR_UNKNOWN = 1004;
    public static int ERROR_WRAPPED_EXCEPTION = 1005;
    public static int ERROR_ALREADY_IMPORTED = 1006;
    public static int ERROR_DATE_TOO_RECENT = 1007;
    public static int ERROR_IMPORT_TOO_LARGE = 1008;

    public int code;
    public String msg;

    public static ModelError fieldRequired(Resources resources, String field_name) {
        return new ModelError(ERROR_FIELD_REQUIRED,
                resources.getString(R.string.error_field_required,
                        field_name));
    }

    /**
     * Format arguments go in as field name then the offending chars, the reverse of this method's
     * parameter order.
     */
    public static ModelError invalidChars(Resources resources, String chars, String field_name) {
        return new ModelError(ERROR_INVALID_CHARS,
                resources.getString(R.string.error_invalid_chars,
                        field_name, chars));
    }

    /**
     * The length text comes from the n_characters plural, which is chosen by minLength and also
     * formatted with it, then inserted after the field name.
     */
    public static ModelError minLengthNotMet(Resources resources, int minLength, String field_name) {


        return new ModelError(ERROR_MIN_LENGTH_NOT_MET,
                resources.getString(R.string.error_min_length,
                        field_name,
                        resources.getQuantityString(R.plurals.n_characters, minLength, minLength)));
    }

    public static ModelError lengthTooLong(Resources resources, int maxLength, String field_name) {
        return new ModelError(ERROR_LENGTH_TOO_LONG,
                resources.getString(R.string.error_max_length,
                        field_name,

                        resources.getQuantityString(R.plurals.n_characters, maxLength, maxLength)));
    }

    /**
     * Never passes the message to Exception, which is why getMessage and getLocalizedMessage read
     * msg instead.
     */
    public ModelError(int error_code, String error_msg) {
        code = error_code;
        msg = error_msg;
    }

    /**
     * Takes the cause's message, which may be null, and records t as the cause so stack traces
     * chain.
     */
    public ModelError(Throwable t) {
        msg = t.getMessage();
        code = ERROR_WRAPPED_EXCEPTION;
        this.initCause(t);
    }

    /**
     * The cause is not compared, so two wrapped exceptions with the same code and message are
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ModelError that = (ModelError) o;
        return Objects.equals(code, that.code) &&
                Objects.equals(msg, that.msg);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, msg);
    }

    @Override
    public String getMessage() {
        return msg;
    }

    @Override
    public String getLocalizedMessage() {
        return msg;
    }
}
