package com.tellevel.mobile.auth.api.v2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import com.tellevel.mobile.auth.login.LoginMethod;

/**
 * Pairs the TASEREVIDENCECOM and AXONSESSION cookies into one credential and precomputes the
 * Cookie header sent with requests. The constructor sorts its arguments by cookie name, so their
 * order does not matter. It rejects a pair holding neither known cookie and builds the read-only
 * list and the header string. A static preferredCookieName decides which cookie getPrimaryCookie
 * returns, and so which expiry getExpires reports. fromCookieHeader parses a raw header into this
 * form, and the parcel is the two nullable cookies in taser, then axon, order.
 */
public class AxonSessionCookies implements SessionCredentials, Parcelable {

    /**
     * Mutable and shared by every instance. Only the two known cookie names are accepted, and any
     * other value makes getPreferredCookie, and therefore getPrimaryCookie and getExpires, throw
     * IllegalArgumentException.
     */
    public static String preferredCookieName = "TASEREVIDENCECOM";

    public static final Parcelable.Creator<AxonSessionCookies> CREATOR =
            new Parcelable.Creator<AxonSessionCookies>() {
        @Override
        public AxonSessionCookies createFromParcel(Parcel source) {
            return new AxonSessionCookies(
                    source.readParcelable(AxonSessionCookie.class.getClassLoader()),
                    source.readParcelable(AxonSessionCookie.class.getClassLoader())
            );
        }

        @Override
        public AxonSessionCookies[] newArray(int size) {
            return new AxonSessionCookies[size];
        }
    };

    @Nullable public final AxonSessionCookie taserCookie;
    @Nullable public final AxonSessionCookie axonCookie;
    public final List<AxonSessionCookie> cookies;
    /**
     * Read by getHeaderValue and by the cookie logout call. equals and hashCode ignore it and look
     * only at the cookies.
     */
    public String cookieHeader;

    public AxonSessionCookies(
            @Nullable AxonSessionCookie taser,
            @Nullable AxonSessionCookie axon
    ) {
        AxonSessionCookie taserTemp = null;
        AxonSessionCookie axonTemp = null;
        // Either argument may hold either cookie. If both carry the same name, the one in the
        // second slot wins, and cookies with any other name are dropped.
        for (AxonSessionCookie cookie : new AxonSessionCookie[]{taser, axon}) {
            if (cookie != null) {
                if (cookie.name.equals("TASEREVIDENCECOM")) {
                    taserTemp = cookie;
                } else if (cookie.name.equals("AXONSESSION")) {
                    axonTemp = cookie;
                }
            }
        }

        taserCookie = taserTemp;
        axonCookie = axonTemp;

        // This also throws when both arguments are non-null but neither has a recognized name.
        if (taserCookie == null && axonCookie == null) {
            throw new IllegalArgumentException("cookies may not both be null");
        }

        List<AxonSessionCookie> list = new ArrayList<>();
        if (taserCookie != null) {
            list.add(taserCookie);
        }
        if (axonCookie != null) {
            list.add(axonCookie);
        }
        cookies = Collections.unmodifiableList(list);

        // With both cookies present the header is "TASEREVIDENCECOM=a; AXONSESSION=b", always
        // taser first. With one cookie it is just that one's "name=value".
        StringBuilder sb = new StringBuilder();
        if (taserCookie != null) {
            sb.append(taserCookie.getHeaderValue());
        }
        if (axonCookie != null) {
            if (taserCookie != null) {
                sb.append("; ");
            }
            sb.append(axonCookie.getHeaderValue());
        }
        cookieHeader = sb.toString();
    }

    public static AxonSessionCookies fromCookieHeader(
            @NonNull String str,
            long expires
    ) {
        AxonSessionCookie taserCookie = null;
        AxonSessionCookie axonCookie = null;
        // The text splits on ';' and then at the first '=' of each pair, so "AXONSESSION=x=y"
        // gives the value "x=y". Pairs without '=' and unknown names are skipped, and a later
        // duplicate overwrites an earlier one.
        for (String pair : str.split(";")) {
            int pos = pair.indexOf('=', 0);
            if (pos >= 0) {
                String name = pair.substring(0, pos).trim();
                String value = pair.substring(pos + 1).trim();
                if (name.equals("TASEREVIDENCECOM")) {
                    // Both cookies share the caller's expiry, and NEVER_EXPIRES becomes now plus
                    // 24 hours inside the factories.
                    taserCookie = AxonSessionCookie.taserSession(value, expires);
                } else if (name.equals("AXONSESSION")) {
                    axonCookie = AxonSessionCookie.webSession(value, expires);
                }
            }
        }
        // This throws IllegalArgumentException when the header held neither known name.
        return new AxonSessionCookies(taserCookie, axonCookie);
    }

    /**
     * @return the preferred cookie if present, otherwise the TASEREVIDENCECOM cookie, otherwise the AXONSESSION cookie
     */
    @Nullable
    public AxonSessionCookie getPrimaryCookie() {
        // If the preference is "AXONSESSION" but only the taser cookie exists, the preferred
        // lookup returns null and the taser cookie is returned instead.
        if (getPreferredCookie() != null) {
            return getPreferredCookie();
        } else if (taserCookie != null) {
            return taserCookie;
        } else {
            return axonCookie;
        }
    }

    @Override
    public LoginMethod getLoginMethod() {
        return LoginMethod.CookieSession;
    }

    public AxonSessionCookie getPreferredCookie() {
        switch (preferredCookieName) {
            case "TASEREVIDENCECOM":
                return taserCookie;
            case "AXONSESSION":
                return axonCookie;
            default:
                throw new IllegalArgumentException("invalid cookie name " + preferredCookieName);
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the two readParcelable calls in CREATOR, and null cookies are
        // written as nulls.
        dest.writeParcelable(taserCookie, flags);
        dest.writeParcelable(axonCookie, flags);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof AxonSessionCookies) {
            AxonSessionCookies other = (AxonSessionCookies) obj;
            // Only the two cookies are compared, so the derived list and header string, and the
            // static preference, play no part.
            return (java.util.Objects.equals(taserCookie, other.taserCookie)) && (java.util.Objects.equals(axonCookie, other.axonCookie));
        }
        return false;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(taserCookie, axonCookie);
    }

    @Override
    public Date getExpires() {
        // The constructor guarantees at least one cookie, so this expiry comes from whichever
        // cookie getPrimaryCookie picks under the current preference.
        AbstractSessionCookie primary = getPrimaryCookie();
        return new Date(primary != null ? primary.expires : 0);
    }

    @Override
    public String getHeaderValue() {
        return this.cookieHeader;
    }

}
