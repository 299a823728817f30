/*
 * Session end time in epoch milliseconds; isExpired is true from that instant onward.
 */
package com.tellevel.mobile.auth.model;

/**
 * Time of session expiration
 */
public class SessionExpiration {

    public final long expireTime;

    public SessionExpiration(long expireTime) {
        this.expireTime = expireTime;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expireTime;
    }

}
