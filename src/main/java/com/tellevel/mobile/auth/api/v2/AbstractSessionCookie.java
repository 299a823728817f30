/*
 * Immutable name, value and expiry triple for one session cookie, serving as the base of the
 * cookie credentials. It renders itself as a "name=value" Cookie header fragment and exposes the
 * expiry, in epoch milliseconds, as a Date. Equality and hashing use all three fields and require
 * the same runtime class, and subclasses that override them must call super.
 */
package com.tellevel.mobile.auth.api.v2;

import androidx.annotation.CallSuper;

import java.util.Date;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public abstract class AbstractSessionCookie implements SessionCredentials {
    /**
     * Sentinel passed in place of a real expiry; the AxonSessionCookie factories replace it with a
     * default lifetime.
     */
    public static final long NEVER_EXPIRES = -1L;
    public static final int DEFAULT_FLAGS = 0;
    public static final long DEFAULT_MIN_EXPIRATION_PERIOD = TimeUnit.MINUTES.toMillis(15);

    public final String name;
    public final String value;
    public final long expires;

    public AbstractSessionCookie(String name, String value, long expires) {
        this.name = name;
        this.value = value;
        this.expires = expires;
    }

    @CallSuper
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        // Comparing getClass() instead of using instanceof means cookies of two different
        // subclasses are never equal, even when every field matches.
        if (other == null || getClass() != other.getClass()) {
            return false;
        }

        final AbstractSessionCookie that = (AbstractSessionCookie) other;
        return (Objects.equals(this.name, that.name)) &&
                (Objects.equals(this.value, that.value)) &&
                (Objects.equals(this.expires, that.expires));
    }

    @CallSuper
    @Override
    public int hashCode() {
        return Objects.hash(name, value, expires);
    }

    @Override
    public String getHeaderValue() {
        // For example, name "AXONSESSION" and value "abc" give "AXONSESSION=abc", with no
        // attributes, ready to be joined into a Cookie header.
        return name + "=" + value;
    }

    @Override
    public String toString() {
        return getHeaderValue() + "; expires: " + new Date(expires);
    }

    @Override
    public Date getExpires() {
        return new Date(expires);
    }
}
