/*
 * Keeps a login credential in three final fields set once by the constructor and exposes them
 * through the AuthToken getters. Two tokens are equal only when login method, secret and expiry
 * all match, and hashing uses the same three fields.
 */
package app.login;

import androidx.annotation.NonNull;

import com.tellevel.mobile.auth.login.LoginMethod;

import java.util.Date;
import java.util.Objects;

import auth.AuthToken;

/**
 * A token received from the server (e.g. an OAuth access token) and its expiry.
 */
public class AuthTokenImpl implements AuthToken {
    private final LoginMethod loginMethod;
    private final String accessToken;
    private final Date expires;

    public AuthTokenImpl(LoginMethod loginMethod, String accessToken, Date expires) {
        this.loginMethod = loginMethod;
        this.accessToken = accessToken;
        this.expires = expires;
    }

    @Override
    public LoginMethod getLoginMethod() {
        return loginMethod;
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public Date getExpires() {
        return expires;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AuthTokenImpl)) {
            return false;
        }
        AuthTokenImpl that = (AuthTokenImpl) o;
        // loginMethod is compared by reference, while the secret and expiry go through
        // Objects.equals, so two null values count as equal.
        return loginMethod == that.loginMethod && Objects.equals(accessToken, that.accessToken)
                && Objects.equals(expires, that.expires);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields equals compares, so equal tokens always get equal hash codes.
        return Objects.hash(loginMethod, accessToken, expires);
    }

    @NonNull
    @Override
    public String toString() {
        // The secret is never printed.
        return "AuthToken(" + loginMethod + ", expires " + expires + ")";
    }
}
