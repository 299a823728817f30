package com.ixlevik.sdk.model.config;

import com.google.gson.annotations.SerializedName;

/**
 * Requirement state for a Citizen field.
 */
public enum CitizenFieldSetting {
    /**
     * Matched against lower-case JSON strings.
     */
    @SerializedName("required")
    REQUIRED,
    @SerializedName("optional")
    OPTIONAL,
    @SerializedName("hidden")
    HIDDEN
}
