package com.ixlevik.sdk.api.error;

/**
 * An exception which indicates network connectivity is completely
 * unavailable.
 */
public class InternetDisconnectedException extends RequestError {

    /**
     * Always carries ERROR_NO_INTERNET (11110015) and no cause.
     */
    public InternetDisconnectedException(String message) {
        super(ERROR_NO_INTERNET, message);
    }
}
