/*
 * Represents errors derived from server responses, carrying either an explicit code or one chosen
 * from the cause. A JSONException cause maps to the parsing code, and any other cause maps to
 * SERVER_ERROR.
 */
package com.ixlevik.sdk.api.error;

import org.json.JSONException;

/**
 * Errors resulting from server responses.
 */

@SuppressWarnings({"WeakerAccess", "unused"})
public class ResponseError extends HttpError {
    // Hides HttpError.ERROR_BASE inside this class, so the codes below form a separate range from
    // the request error codes.
    private static final int ERROR_BASE = 11110100;

    public static final int LOGGED_OUT = 10000;

    public static final int INVALID_CREDENTIALS = 10010;

    public static final int PASSWORD_EXPIRED = 10015;

    public static final int ERROR_PARSING_SERVER_RESPONSE = ERROR_BASE;

    public static final int SERVER_ERROR = ERROR_BASE + 1;

    /**
     * The status of an upload could not be found.
     */
    public static final int ERROR_UPLOAD_STATUS_NOT_FOUND = ERROR_BASE + 101;

    public ResponseError(String message) {
        super(message);
    }

    public ResponseError(int code, String message) {
        super(code, message);
    }

    public ResponseError(Throwable throwable) {
        super(throwable.getMessage(), throwable);

        if (throwable instanceof JSONException) {
            setCode(ERROR_PARSING_SERVER_RESPONSE);
        } else {
            setCode(SERVER_ERROR);
        }
    }

    // The code chosen from the cause type is replaced by the explicit code.
    public ResponseError(int code, Throwable throwable) {
        this(throwable);
        setCode(code);
    }

}
