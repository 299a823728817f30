/*
 * Handles the answer to the session request that LoginService.getSessionAndSubscriber enqueues,
 * and moves the login on from there. Both callbacks first clear the service's loginCall so a later
 * session request can start, and both finish by clearing its view. A failed call or an
 * unsuccessful reply becomes an error shown on the view. A reply with a subscriber either
 * completes login straight from the cookies or, for the token-based login types, starts an OAuth
 * token request on the activity's presenter.
 */
package com.tellevel.mobile.auth.login;

import com.tellevel.mobile.auth.api.error.RequestError;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookie;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.api.v2.ResponseError2;
import com.tellevel.mobile.auth.api.v2.SubscriberApi;
import com.tellevel.mobile.auth.api.v2.request.OAuthTokenRequestFromCookie;
import com.tellevel.mobile.auth.model.LoginSession;
import com.tellevel.mobile.auth.model.Subscriber;
import com.tellevel.mobile.sdk.ui_components.ProgressButton;
import com.ixlevik.R;

import java.util.Date;

import app.log.redaction.UrlSanitizer;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginCallback implements Callback<LoginSession> {

    public final AxonSessionCookies cookies;
    public final LoginService loginService;

    /**
     * The cookies are the ones the session request was made with; they are kept so the success
     * path can pass them to the activity and to the token request.
     */
    public LoginCallback(LoginService loginService, AxonSessionCookies cookies) {
        this.loginService = loginService;
        this.cookies = cookies;
    }

    @Override
    public void onFailure(Call<LoginSession> call, Throwable t) {
        // Cleared before anything else so the next getSessionAndSubscriber call is not skipped.
        loginService.loginCall = null;
        // A Throwable that already is a RequestError is passed through; anything else is wrapped.
        RequestError error = LoginService.toRequestError(loginService, t);
        LoginService.showError(loginService, error, loginService.view);
        loginService.view = null;
    }

    @Override
    public void onResponse(Call<LoginSession> call,
        Response<LoginSession> response) {

        loginService.loginCall = null;
        // isSuccessful covers HTTP 2xx; other codes go to the ResponseError2 branch below, where
        // showError picks the message from the code.
        if (response.isSuccessful()) {
            LoginSession session = response.body();
            // An empty body and a session without a subscriber both lead to the permission error
            // below.
            Subscriber subscriber = (session != null) ? session.getSubscriber() : null;
            // The cast assumes the view set by getSessionAndSubscriber is a
            // LoginFederatedFragment; any other LoginView throws ClassCastException here.
            LoginFederatedFragment fragment = (LoginFederatedFragment) loginService.view;
            if (subscriber != null && subscriber.getTid() != null) {
                fragment.setLoadingVisible(true);
                LoginActivity activity = (LoginActivity) fragment.getActivity();
                // getActivity is null once the fragment is detached; login then goes no further
                // and only the view is dropped.
                if (activity != null) {
                    // Logs only the cookie count and the subscriber guid after
                    // UrlSanitizer.maskToken, not the cookie values.
                    activity.log.info("onUserAuthenticated, cookies: {}, subscriber: {}", cookies.cookies.size(),
                        UrlSanitizer.maskToken(subscriber.guid));
                    activity.cookies = cookies;
                    // ordinal 1 completes with the session cookies, ordinals 2-4 first fetch an OAuth token
                    int ordinal = activity.tokenType.ordinal();
                    if (ordinal != 1) {
                        if (ordinal != 2 && ordinal != 3 && ordinal != 4) {
                            // Any ordinal outside 1 to 4 throws here, which also skips the view
                            // reset at the end of onResponse.
                            throw new IllegalArgumentException("Unhandled auth type " + activity.tokenType);
                        }
                        ProgressButton button = activity.progressButton;
                        activity.progressButton = button;
                        activity.subscriber = subscriber;
                        if (button != null) {
                            button.showProgress();
                        }
                        LoginService service = activity.loginPresenter;
                        LoginMethod method = activity.tokenType;
                        service.activity = activity;
                        new Date();
                        int methodOrdinal = method.ordinal();
                        if (methodOrdinal != 2 && methodOrdinal != 3 && methodOrdinal != 4) {
                            throw new IllegalArgumentException("Unhandled token type");
                        }
                        // Only one token request runs per presenter: while tokenCall is set, a
                        // second successful login does not enqueue another.
                        if (service.tokenCall == null) {
                            AxonSessionCookie ecomCookie = cookies.taserCookie;
                            // When the reply carried no taser cookie, a warning is logged and a
                            // cookie is built with AxonSessionCookie.taserSession, stamped with
                            // the current time, so the request can still be made.
                            if (ecomCookie == null) {
                                service.logger.warn("missing ecom cookie for fetchAuthToken({})", method);
                                ecomCookie = AxonSessionCookie.taserSession("", new Date().getTime());
                            }
                            // The request pairs the login method with the subscriber's partner id
                            // and the cookie value; its path, partner id and cookie value are then
                            // passed separately to the Retrofit endpoint.
                            OAuthTokenRequestFromCookie request = new OAuthTokenRequestFromCookie(method,
                                subscriber.partnerId, ecomCookie.value);
                            SubscriberApi.SubscriberService endpoints = service.authApi.getService();
                            String path = request.getPath();
                            String partnerId = request.partnerId;
                            String cookieValue = request.cookieValue;
                            service.tokenCall = endpoints.getOAuthTokenCall(path, partnerId, cookieValue, "axon_cookie");
                            // The call is stored in service.tokenCall before it is enqueued, and
                            // that field is what the null check above tests.
                            service.tokenCall.enqueue(new OAuthTokenCallback(service, method, false));
                        }
                    } else {
                        // Ordinal 1 skips the token request and completes login with the full
                        // cookie set and cookies.getPrimaryCookie().
                        activity.completeLogin(cookies, cookies.getPrimaryCookie(), subscriber);
                    }
                }
            } else {
                // Reached when the body is empty or holds no subscriber.
                fragment.handleLoginFailure(fragment.getString(R.string.error_login_permission), true);
            }

        } else {
            // ResponseError2 wraps the unsuccessful Response, and showError picks the message from
            // its code.
            LoginService.showError(loginService, new ResponseError2(response),
                loginService.view);
        }
        // Runs after every branch that does not throw, so the finished request no longer holds the
        // fragment.
        loginService.view = null;
    }
}
