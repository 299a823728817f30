package com.tellevel.mobile.auth.api.v2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.net.HttpCookie;
import java.util.concurrent.TimeUnit;

import com.tellevel.mobile.auth.login.LoginMethod;

import okhttp3.Headers;

/**
 * Parcelable session cookie for the two names this layer knows, TASEREVIDENCECOM and AXONSESSION.
 * Factories build either kind from a raw value, putting a 24-hour expiry in place of
 * NEVER_EXPIRES, or pull a named cookie out of response Set-Cookie headers. The parcel holds name,
 * value and expires in that order, which the Parcel constructor reads back in the same order.
 */
public class AxonSessionCookie extends AbstractSessionCookie implements Parcelable {

    @SuppressWarnings({"unused", "RedundantSuppression"})
    public static final Creator<AxonSessionCookie> CREATOR = new Creator<AxonSessionCookie>() {
        @Override
        public AxonSessionCookie createFromParcel(Parcel source) {
            return new AxonSessionCookie(source);
        }

        @Override
        public AxonSessionCookie[] newArray(int size) {
            return new AxonSessionCookie[size];
        }
    };

    /**
     * 1440 minutes is 24 hours, which is 86,400,000 ms.
     */
    private static final long DEFAULT_COOKIE_TTL = TimeUnit.MINUTES.toMillis(1440);

    public AxonSessionCookie(String name, String value, long expires) {
        super(name, value, expires);
    }

    public AxonSessionCookie(Parcel source) {
        // Java evaluates arguments left to right, so the reads line up with the writeString,
        // writeString, writeLong order in writeToParcel.
        this(source.readString(), source.readString(), source.readLong());
    }

    @NonNull
    public static AxonSessionCookie taserSession(String value, long expires) {
        if (expires == NEVER_EXPIRES) {
            // The 24-hour lifetime counts from the moment of the call, so at now = 1,000,000 ms
            // the expiry becomes 87,400,000 ms.
            expires = System.currentTimeMillis() + DEFAULT_COOKIE_TTL;
        }

        return new AxonSessionCookie("TASEREVIDENCECOM", value, expires);
    }

    @NonNull
    public static AxonSessionCookie webSession(String value, long expires) {
        if (expires == NEVER_EXPIRES) {
            expires = System.currentTimeMillis() + DEFAULT_COOKIE_TTL;
        }

        return new AxonSessionCookie("AXONSESSION", value, expires);
    }

    @Nullable
    public static AxonSessionCookie fromSetCookieHeaders(
            Headers headers,
            String cookieName,
            long defaultExpires
    ) {
        final long currentTime = System.currentTimeMillis();
        HttpCookie cookie = null;
        // Scans every Set-Cookie header in order and stops at the first cookie whose name matches
        // exactly, case-sensitively. A malformed header makes HttpCookie.parse throw
        // IllegalArgumentException.
        for (String setCookieStr : headers.values("Set-Cookie")) {
            for (HttpCookie parsed : HttpCookie.parse(setCookieStr)) {
                if (parsed.getName().equals(cookieName)) {
                    cookie = parsed;
                    break;
                }
            }

            if (cookie != null) {
                break;
            }
        }

        if (cookie != null) {
            // Max-Age is in seconds, so Max-Age 3600 at time T gives T + 3,600,000 ms. A negative
            // value, which is what HttpCookie holds when no lifetime was given, keeps the caller's
            // defaultExpires, and Max-Age 0 means the cookie expires now.
            defaultExpires = cookie.getMaxAge() >= 0 ?
                    (currentTime + (cookie.getMaxAge() * 1000)) :
                    defaultExpires;

            return new AxonSessionCookie(
                    cookieName,
                    cookie.getValue(),
                    defaultExpires
            );
        }

        // Null means no header carried a cookie with that name.
        return null;
    }

    @Override
    public LoginMethod getLoginMethod() {
        return LoginMethod.CookieSession;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeLong(expires);
    }
}
