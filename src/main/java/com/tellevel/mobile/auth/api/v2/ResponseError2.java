package com.tellevel.mobile.auth.api.v2;

import androidx.annotation.NonNull;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tellevel.mobile.auth.api.error.ApiResponseError;
import com.tellevel.mobile.auth.api.error.ResponseError;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * The error for an unsuccessful (non-2xx) Retrofit response. When the error body carries the
 * server's {"code", "message"} (at the top level or under "error"), those are used; otherwise the
 * HTTP status code and message.
 */
public class ResponseError2 extends ResponseError {

    public ResponseError2(@NonNull Response<?> response) {
        super(response.code(), response.message());
        ResponseBody errorBody = response.errorBody();
        if (errorBody != null) {
            try {
                JsonElement root = JsonParser.parseString(errorBody.string());
                JsonObject error = root.isJsonObject() ? root.getAsJsonObject() : null;
                if (error != null && error.has("error") && error.get("error").isJsonObject()) {
                    error = error.getAsJsonObject("error");
                }
                if (error != null && error.has("code") && error.has("message")) {
                    ApiResponseError apiError = ApiResponseError.fromGsonJson(error);
                    setCode(apiError.getCode());
                    mServerMessage = apiError.getMessage();
                }
            } catch (Exception e) {
                // not the server's error format: the HTTP status stays
            }
        }
    }

    private String mServerMessage;

    @Override
    public String getMessage() {
        return mServerMessage != null ? mServerMessage : super.getMessage();
    }
}
