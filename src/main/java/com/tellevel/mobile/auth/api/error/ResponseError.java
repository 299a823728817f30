/*
 * Exception for a server response that arrived but signals failure or could not be parsed. The
 * cause-based constructors classify JSON parse failures apart from other errors.
 */
package com.tellevel.mobile.auth.api.error;

import org.json.JSONException;

public class ResponseError extends HttpError {

    public final static int ERROR_PARSING_SERVER_RESPONSE = ERROR_BASE + 100;
    public final static int SERVER_ERROR = ERROR_BASE + 101;
    /**
     * These three codes are plain values, not ERROR_BASE offsets, while the upload-status code
     * equals ERROR_BASE + 201.
     */
    public static final int LOGGED_OUT = 10000;
    public static final int INVALID_CREDENTIALS = 10010;
    public static final int PASSWORD_EXPIRED = 10015;
    public static final int ERROR_UPLOAD_STATUS_NOT_FOUND = 11110201;


    public ResponseError(String message) {
        super(message);
    }

    public ResponseError(int code, String message) {
        super(code, message);
    }

    public ResponseError(Throwable cause) {
        super(cause.getMessage(), cause);
        if (cause instanceof JSONException) {
            setCode(ERROR_PARSING_SERVER_RESPONSE);
        } else {
            // Default - generic error
            setCode(SERVER_ERROR);
        }
    }

    public ResponseError(int code, Throwable cause) {
        // Calling this(cause) first keeps the cause's message and cause and sets a derived code,
        // which the explicit code then overwrites.
        this(cause);
        setCode(code);
    }

}
