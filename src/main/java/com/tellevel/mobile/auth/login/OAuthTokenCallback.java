/*
 * Finishes a login through the presenter's stored activity once the OAuth token request returns.
 * Both outcomes clear presenter.tokenCall. A successful response becomes an AuthTokenImpl, which
 * is saved to settings when rememberToken is set and passed with the activity's own cookies and
 * subscriber to LoginActivity.completeLogin; failures go through LoginService.showLoginFailure.
 * presenter.activity is cleared last on each path, so each callback drives the activity at most
 * once.
 */
package com.tellevel.mobile.auth.login;

import app.login.AuthTokenImpl;

import com.tellevel.mobile.auth.api.v2.ResponseError2;
import com.tellevel.mobile.auth.api.v2.response.OAuth;
import com.tellevel.mobile.sdk.ui_components.ProgressButton;
import com.ixlevik.R;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles the OAuth token response.
 * On success the token is optionally saved and passed off to the Login Activity.
 */
public class OAuthTokenCallback implements Callback<OAuth>
{
  public final boolean rememberToken;
  public final LoginMethod tokenType;
  public final LoginService presenter;

  public OAuthTokenCallback(LoginService presenter, LoginMethod tokenType, boolean rememberToken)
  {
    this.presenter = presenter;
    this.tokenType = tokenType;
    this.rememberToken = rememberToken;
  }

  @Override public void onFailure(Call<OAuth> call, Throwable throwable)
  {
    presenter.tokenCall = null;
    LoginService.showLoginFailure(presenter, presenter.resources.getString(R.string.error), LoginService.toRequestError(presenter, throwable), presenter.activity);
    presenter.activity = null;
  }

  @Override public void onResponse(Call<OAuth> call, Response<OAuth> apiResponse)
  {
    presenter.tokenCall = null;
    if (apiResponse.isSuccessful())
    {
      // expiresOn is passed to Date(long), which reads it as milliseconds since the epoch.
      AuthTokenImpl token = new AuthTokenImpl(
          tokenType,
          apiResponse.body().accessToken,
          new Date(apiResponse.body().expiresOn)
      );

      if (rememberToken)
      {
        presenter.settings.saveAuthToken(token);
      }

      LoginService.AuthType listener = presenter.activity;
      if (listener != null) {
        // The stored listener must be a LoginActivity; the progress button is reset before
        // completeLogin finishes the activity.
        LoginActivity activity = (LoginActivity) listener;
        activity.log.trace("tokenReceived");
        ProgressButton button = activity.progressButton;
        if (button != null) {
          button.hideProgress();
          activity.progressButton.setEnabled(true);
        }
        activity.completeLogin(activity.cookies, token, activity.subscriber);
      }
    }
    else
    {
      LoginService.showLoginFailure(
          presenter,
          presenter.resources.getString(R.string.error),
          new ResponseError2(apiResponse),
          presenter.activity
      );
    }

    presenter.activity = null;
  }
}
