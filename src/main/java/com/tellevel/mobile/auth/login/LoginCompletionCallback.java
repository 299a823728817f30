/*
 * Reports a request's outcome to a LoginService.LoginResultHandler, which must also be a
 * LoginResultListener because both paths cast it. Transport failures become a RequestError through
 * LoginService.toRequestError with the presenter; HTTP responses are judged only by status, and
 * the body is never read.
 */
package com.tellevel.mobile.auth.login;

import login.LoginResultListener;

import com.tellevel.mobile.auth.api.error.RequestError;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Notifies the listener whether the request succeeded
 */
public class LoginCompletionCallback implements Callback<ResponseBody>
{
  public final LoginService.LoginResultHandler listener;
  public final LoginService presenter;

  public LoginCompletionCallback(LoginService presenter, LoginService.LoginResultHandler listener)
  {
    this.presenter = presenter;
    this.listener = listener;
  }

  @Override public void onFailure(Call<ResponseBody> apiCall, Throwable throwable)
  {
    LoginService.LoginResultHandler handler = this.listener;
    RequestError error = LoginService.toRequestError(presenter, throwable);
    ((LoginResultListener) handler).complete(false, error);
  }

  /**
   * Reports success with no error for a 2xx response, and failure with its HTTP status otherwise.
   */
  @Override public void onResponse(Call<ResponseBody> apiCall, Response<ResponseBody> emptyResponseApiResponse)
  {
    // For example, a 401 response calls complete(false, ...) with a RequestError holding 401 and
    // the message login failed: HTTP 401, while any 2xx calls complete(true, null).
    if (emptyResponseApiResponse.isSuccessful()) {
      ((LoginResultListener) listener).complete(true, null);
    } else {
      ((LoginResultListener) listener).complete(false, new RequestError(emptyResponseApiResponse.code(), "login failed: HTTP " + emptyResponseApiResponse.code()));
    }
  }
}
