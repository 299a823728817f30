/*
 * Checked base exception for HTTP failures, holding a mutable integer code beside the message and
 * cause. Constructors that take no code use UNKNOWN_ERROR, and every constructor routes through
 * the three-argument one.
 */
package com.tellevel.mobile.auth.api.error;

import androidx.annotation.Nullable;

public abstract class HttpError extends Exception {
    public static final int ERROR_BASE = 11110000;
    public static final int UNKNOWN_ERROR = ERROR_BASE + 1;

    private int code;

    public HttpError(int code, @Nullable String message) {
        this(code, message, null);
    }

    public HttpError(String message) {
        this(UNKNOWN_ERROR, message);
    }

    public HttpError(String message, Throwable cause) {
        this(UNKNOWN_ERROR, message, cause);
    }

    public HttpError(int code, String message, Throwable cause) {
        super(message, cause);
        setCode(code);
    }

    public int getCode() {
        return code;
    }

    /**
     * Public so that subclass constructors can reclassify the error after super(), as RequestError
     * and ResponseError do from the cause.
     */
    public void setCode(int code) {
        this.code = code;
    }
}
