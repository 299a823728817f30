/*
 * Reports a request that failed before any usable response arrived and turns the underlying
 * exception into a client-side error code. The cause-taking constructor picks the code from the
 * cause's type, and indicatesInternetIssue groups the connectivity codes for callers.
 */
package com.tellevel.mobile.auth.api.error;

import androidx.annotation.NonNull;

import java.net.SocketException;
import java.net.UnknownHostException;

public class RequestError extends HttpError {

    /**
     * Codes are offsets from ERROR_BASE, so the timeout code is 11110000 + 10 = 11110010.
     */
    public static final int ERROR_CONNECTION_TIMEOUT = ERROR_BASE + 10;
    public static final int ERROR_UNKNOWN_HOST = ERROR_BASE + 11;
    public static final int ERROR_SERVER_ISSUE = ERROR_BASE + 13;
    public static final int ERROR_REQUEST_CANCELLED = ERROR_BASE + 14;
    public static final int ERROR_NO_INTERNET = ERROR_BASE + 15;

    public RequestError(Throwable cause) {
        this(null, cause);
    }

    public RequestError(String errorMessage, @NonNull Throwable cause) {
        // With no message given, the cause's message is used, and the cause must be non-null or
        // this dereference throws.
        super(errorMessage != null ? errorMessage : cause.getMessage(), cause);

        // This matches on the class name in lower case rather than on the type, so any exception
        // whose name contains "timeout" qualifies. Because it is checked first, it wins over the
        // instanceof tests below.
        if (cause.getClass().getName().toLowerCase().contains("timeout")) {
            setCode(ERROR_CONNECTION_TIMEOUT);
        } else if (cause instanceof UnknownHostException) {
            setCode(ERROR_UNKNOWN_HOST);
        } else if (cause instanceof SocketException) {
            setCode(ERROR_NO_INTERNET);
        } else {
            // Every cause not matched above becomes ERROR_SERVER_ISSUE, which
            // indicatesInternetIssue does not count.
            setCode(ERROR_SERVER_ISSUE);
        }
    }

    public RequestError(int code, String message) {
        this(code, message, null);
    }

    public RequestError(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public boolean indicatesInternetIssue() {
        return getCode() == ERROR_CONNECTION_TIMEOUT || getCode() == ERROR_UNKNOWN_HOST || getCode() == ERROR_NO_INTERNET;
    }
}
