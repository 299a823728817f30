package com.ixlevik.sdk.api.error;

/**
 * Base error class from which all errors should be extended. Adds error
 * codes to the exception.
 */
public abstract class HttpError extends Exception {
    /**
     * ResponseError declares its own ERROR_BASE of 11110100. That shadows this one inside that
     * class, so codes there start 100 higher.
     */
    public static final int ERROR_BASE = 11110000;
    public static final int UNKNOWN_ERROR = ERROR_BASE + 1;

    private int code;

    /**
     * Map an error to a given code.
     */
    @SuppressWarnings("WeakerAccess")
    public HttpError(int code, String message, Throwable throwable) {
        super(message, throwable);
        setCode(code);
    }

    public HttpError(int code, String message) {
        this(code, message, null);
    }

    /**
     * Constructors without a code fall back to UNKNOWN_ERROR, which is 11110001.
     */
    public HttpError(String message, Throwable throwable) {
        this(UNKNOWN_ERROR, message, throwable);
    }

    public HttpError(String message) {
        this(UNKNOWN_ERROR, message);
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
