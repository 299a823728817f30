/*
 * Builds a parcelable token request from a partner id and a cookie value, and picks a scope path
 * from the login method when the object is constructed. The first constructor maps three OAuth
 * login methods to fixed path strings. It throws IllegalArgumentException for any other method, so
 * every instance built that way has a non-null path. The Parcel constructor and CREATOR rebuild an
 * instance that was written by writeToParcel.
 */
package com.tellevel.mobile.auth.api.v2.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.tellevel.mobile.auth.login.LoginMethod;

public class OAuthTokenRequestFromCookie implements Parcelable {

    private static final String SCOPE_NONE_PATH = "";
    private static final String SCOPE_MOBILE_CITIZEN_PATH = "/mobile-citizen";
    private static final String SCOPE_MOBILE_DEVICE_ASSIGNMENT_PATH = "/mobile-adm";

    /**
     * Grant type constant for cookie grant type request.
     */
    public static final String GRANT_TYPE_COOKIE = "axon_cookie";

    public final String partnerId;
    public final String cookieValue;
    private final String mPath;

    public OAuthTokenRequestFromCookie(LoginMethod authorizationType, String partnerId, String cookieValue) {


        this.partnerId = partnerId;
        this.cookieValue = cookieValue;

        // OAuth_Unscoped maps to the empty path, so getPath returns an empty string for it and
        // never null.
        switch (authorizationType) {
            case OAuth_CreateDirectPortal:
                mPath = SCOPE_MOBILE_CITIZEN_PATH;
                break;

            case OAuth_Unscoped:
                mPath = SCOPE_NONE_PATH;
                break;

            case OAuth_DeviceAssignment:
                mPath = SCOPE_MOBILE_DEVICE_ASSIGNMENT_PATH;
                break;

            default:
                throw new IllegalArgumentException("Must be an OAuth authorization type");
        }
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.partnerId);
        dest.writeString(this.cookieValue);
        dest.writeString(this.mPath);
    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them: partner id, cookie value,
     * path. Reordering either side would swap the values without any error.
     */
    public OAuthTokenRequestFromCookie(Parcel in) {
        this.partnerId = in.readString();
        this.cookieValue = in.readString();
        this.mPath = in.readString();
    }

    /**
     * Lets Android recreate instances from a Parcel through the Parcel constructor.
     */
    public static final Creator<OAuthTokenRequestFromCookie> CREATOR = new Creator<OAuthTokenRequestFromCookie>() {
        @Override
        public OAuthTokenRequestFromCookie createFromParcel(Parcel source) {
            return new OAuthTokenRequestFromCookie(source);
        }

        @Override
        public OAuthTokenRequestFromCookie[] newArray(int size) {
            return new OAuthTokenRequestFromCookie[size];
        }
    };
}
