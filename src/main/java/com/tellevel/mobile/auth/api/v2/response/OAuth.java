package com.tellevel.mobile.auth.api.v2.response;

import com.google.gson.annotations.SerializedName;

/**
 * Response of OAuth token request.
 */
public class OAuth {

    /**
     * The authorization token.
     */
    @SerializedName("access_token")
    public final String accessToken;

    /**
     * The token type.
     */
    @SerializedName("token_type")
    public final String tokenType;

    /**
     * The expiration of the token.
     */
    @SerializedName("expires_on")
    public final long expiresOn;

    /**
     * Values are stored as given; the JsonKey annotations map them to access_token, token_type and
     * expires_on.
     */
    public OAuth(String accessToken, String tokenType, long expiresOn) {
        this.expiresOn = expiresOn;
        this.accessToken = accessToken;
        this.tokenType = tokenType;
    }
}
