/*
 * Carries an error that the server reported in a JSON body: its numeric code, its message, and
 * optionally the name of the request field it concerns. Gson input never gets a field name, while
 * org.json input may have one.
 */
package com.tellevel.mobile.auth.api.error;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiResponseError extends ResponseError {
    private final String mFieldName;

    public ApiResponseError(int code, @NonNull String message, @Nullable String fieldName) {
        super(code, message);
        mFieldName = fieldName;
    }

    @NonNull
    public static ApiResponseError fromGsonJson(@NonNull JsonObject obj) {
        // A missing "code" or "message" key makes get return null, so the getAs call throws a
        // NullPointerException instead of building an error.
        final int code = obj.get("code").getAsInt();
        final String message = obj.get("message").getAsString();
        return new ApiResponseError(code, message, null);
    }

    @NonNull
    public static ApiResponseError fromJson(JSONObject obj, String fieldName) throws JSONException {
        // getInt and getString throw JSONException when a key is absent or cannot be coerced, so
        // callers must handle a malformed body.
        return new ApiResponseError(obj.getInt("code"), obj.getString("message"), fieldName);
    }

    @Nullable
    public String getFieldName() {
        return mFieldName;
    }

    @NonNull
    public static ApiResponseError fromJson(JSONObject obj) throws JSONException {
        return fromJson(obj, null);
    }
}
