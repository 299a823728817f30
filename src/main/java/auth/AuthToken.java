package auth;

import com.tellevel.mobile.auth.login.LoginMethod;

import java.util.Date;

/**
 * A credential kept for one login method: the secret sent to the server and when it stops being
 * valid. AuthManager stores it in the account under the method's name.
 */
public interface AuthToken {
    LoginMethod getLoginMethod();

    /** The secret itself: a bearer token, or for a cookie session the cookie header value. */
    String getAccessToken();

    Date getExpires();
}
