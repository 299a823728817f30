/*
 * Wraps failures raised while sending an HTTP request and sorts them into the request error codes
 * declared here. The constructors that take a throwable derive the code from the type of the
 * cause. The int constructors store the code they are given. indicatesInternetIssue groups the
 * codes that point to connectivity.
 */
package com.ixlevik.sdk.api.error;

import java.net.SocketException;
import java.net.UnknownHostException;

/**
 * An error originated from the HTTP request.
 */
@SuppressWarnings("WeakerAccess")
public class RequestError extends HttpError {
    public static final int ERROR_CONNECTION_TIMEOUT = ERROR_BASE + 10;
    public static final int ERROR_UNKNOWN_HOST = ERROR_BASE + 11;
    public static final int ERROR_SERVER_ISSUE = ERROR_BASE + 13;
    public static final int ERROR_REQUEST_CANCELLED = ERROR_BASE + 14;
    public static final int ERROR_NO_INTERNET = ERROR_BASE + 15;

    public RequestError(Throwable throwable) {
        this(null, throwable);
    }

    public RequestError(String message, Throwable throwable) {
        // The throwable is dereferenced here and below, so it must not be null; a null message
        // falls back to the cause's own message.
        super(message == null ? throwable.getMessage() : message, throwable);

        // The class-name test runs first, so any cause whose class name contains "timeout" gets
        // ERROR_CONNECTION_TIMEOUT even if it would match a later instanceof check.
        String className = throwable.getClass().getName().toLowerCase();
        if (className.contains("timeout")) {
            setCode(ERROR_CONNECTION_TIMEOUT);
        } else if (throwable instanceof UnknownHostException) {
            setCode(ERROR_UNKNOWN_HOST);
        } else if (throwable instanceof SocketException) {
            setCode(ERROR_NO_INTERNET);
        } else {
            setCode(ERROR_SERVER_ISSUE);
        }
    }

    /**
     * ERROR_SERVER_ISSUE and ERROR_REQUEST_CANCELLED count as non-network errors here.
     */
    public boolean indicatesInternetIssue() {
        return getCode() == ERROR_CONNECTION_TIMEOUT
                || getCode() == ERROR_UNKNOWN_HOST
                || getCode() == ERROR_NO_INTERNET;
    }

    public RequestError(int code, String message) {
        this(code, message, null);
    }

    public RequestError(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

}
