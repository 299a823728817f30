package com.tellevel.mobile.auth.api.v2;

import auth.AuthToken;

/**
 * Session cookies used as credentials: their secret is the Cookie header value.
 */
public interface SessionCredentials extends AuthToken {
    /** The value of a Cookie request header, in name=value form. */
    String getHeaderValue();

    @Override
    default String getAccessToken() {
        return getHeaderValue();
    }
}
