/*
 * Starts the session request for a set of login cookies and turns request failures into messages
 * on the login screen. The in-flight session and token calls sit in loginCall and tokenCall, and
 * the screen sits in view and activity. LoginCallback clears loginCall and view and sets
 * tokenCall, so each kind of request runs at most once at a time. showError and showLoginFailure
 * map a few error codes to fixed strings and otherwise fall back to the error's own message.
 */
package com.tellevel.mobile.auth.login;

import android.content.res.Resources;
import android.webkit.CookieManager;

import com.tellevel.mobile.auth.api.error.HttpError;
import com.tellevel.mobile.auth.api.error.RequestError;
import com.tellevel.mobile.auth.api.v2.AuthLogoutClient;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import com.tellevel.mobile.auth.api.v2.response.OAuth;
import com.tellevel.mobile.auth.model.LoginSession;
import com.ixlevik.R;

import app.login.AuthManager;
import okhttp3.CookieJar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import retrofit2.Call;

public class LoginService {

    public interface LoginResultHandler {

    }

    /**
     * Carries no methods; showError and LoginCallback cast it to LoginFederatedFragment to reach
     * the screen.
     */
    public interface LoginView {

    }

    /**
     * Carries no methods; showLoginFailure casts it to LoginActivity.
     */
    public interface AuthType {

    }

    public final Logger logger = LoggerFactory.getLogger("LoginService");

    public final CookieJar dispatcher;
    public final AuthManager settings;
    public final SubscriberApi authApi;
    public final AuthLogoutClient sessionApi;
    public final Resources resources;

    /**
     * The screen waiting on the current session request; set by getSessionAndSubscriber and
     * cleared by LoginCallback.
     */
    public LoginView view;
    /**
     * Non-null while a session request is in flight; getSessionAndSubscriber starts a new one only
     * when it is null.
     */
    public Call<LoginSession> loginCall;
    /**
     * The OAuth token request started by LoginCallback; while it is set, LoginCallback starts no
     * further token request.
     */
    public Call<OAuth> tokenCall;
    public AuthType activity;

    public LoginService(Resources resources,
        SubscriberApi authApi,
        AuthLogoutClient sessionApi,
        AuthManager settings,
        CookieJar dispatcher) {

        this.resources = resources;
        this.settings = settings;
        this.authApi = authApi;
        this.sessionApi = sessionApi;
        this.dispatcher = dispatcher;
    }

    /**
     * Codes 10010 and 10015 get their own strings, 11110010, 11110011 and 11110015 all show the
     * no-internet string, and any other code shows error.getMessage(); the view must be a
     * LoginFederatedFragment, which receives the message with false.
     */
    public static void showError(LoginService loginService, HttpError error,
        LoginView view) {
        String msg;
        switch (error.getCode()) {
            case 10010:
                msg = loginService.resources.getString(R.string.error_invalid_credentials);
                break;
            case 10015:
                msg = loginService.resources.getString(R.string.error_password_expired);
                break;
            case 11110010:
            case 11110015:
                msg = loginService.resources.getString(R.string.error_no_internet);
                break;
            case 11110011:
                msg = loginService.resources.getString(R.string.error_no_internet);
                break;
            default:
                msg = error.getMessage();
        }
        LoginFederatedFragment tmp = (LoginFederatedFragment) view;
        tmp.handleLoginFailure(msg, false);
    }

    public static void showLoginFailure(LoginService loginService, String logPrefix, HttpError error,
        AuthType activity) {
        // Only 11110015 and 11110010 map to the no-internet string here; 11110011 and every other
        // code use the error's own message.
        String msg = (error.getCode() == 11110015 || error.getCode() == 11110010) ?
            loginService.resources.getString(R.string.error_no_internet) : error.getMessage();
        // With no activity the failure is neither logged nor shown.
        if (activity != null) {
            LoginActivity tmp = (LoginActivity) activity;
            tmp.log.warn("loginFailed: {}, {}", logPrefix, msg);
            tmp.showLoginError(msg);
        }
    }

    /**
     * Removes the WebView's cookies, so the next federated login starts without a session.
     */
    public void clearWebViewCookies() {
        CookieManager cookieManager = CookieManager.getInstance();
        // removeAllCookies is given no completion callback; flush then asks the cookie store to
        // write its state to persistent storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    /**
     * Fetches the session (and with it the subscriber) that the given cookies belong to; the
     * result goes to the view through LoginCallback. Only one request runs at a time.
     */
    public void getSessionAndSubscriber(LoginView view, AxonSessionCookies cookies) {
        // The view is replaced even while a request is in flight, so the result goes to the newest
        // view.
        this.view = view;
        if (loginCall == null) {
            // All the cookies travel as the single header value built by getHeaderValue.
            loginCall = authApi.getService().getSessionCall(cookies.getHeaderValue());
            loginCall.enqueue(new LoginCallback(this, cookies));
        }
    }

    public static RequestError toRequestError(LoginService loginService, Throwable t) {
        // Passes a RequestError through unchanged and wraps any other Throwable.
        return (t instanceof RequestError) ? ((RequestError) t) : new RequestError(t);
    }
}
