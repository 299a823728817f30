package com.tellevel.mobile.evidence_uploader.internal.models

/**
 * Error body. code and reasons are always present, while context may be null.
 */
data class ErrorResponse(
    /**
     * Top-level error code enumeration
     */
    val code: String,

    /**
     * Reasons for the errors, if any
     */
    val reasons: List<String>,

    /**
     * Errant property or media keys and their corresponding validation messages
     */
    val context: ErrorContext?,
)
