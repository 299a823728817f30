package com.tellevel.mobile.auth.login;

import app.login.LogoutProgress;

import com.tellevel.mobile.auth.api.error.RequestError;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ends the cookie-session logout step: told when the server has answered the subscriber logout,
 * and passes the outcome on to the shared logout progress (which clears the stored session).
 */
public class CookieLogoutObserver implements Callback<ResponseBody> {
    public final LoginService launcher;
    public final LogoutProgress progress;

    public CookieLogoutObserver(LoginService launcher, LogoutProgress progress) {
        this.launcher = launcher;
        this.progress = progress;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        if (response.isSuccessful()) {
            launcher.logger.info("cookie session ended");
            progress.complete(true, null);
        } else {
            progress.complete(false, new RequestError(response.code(), "session logout failed: HTTP " + response.code()));
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        progress.complete(false, LoginService.toRequestError(launcher, t));
    }
}
