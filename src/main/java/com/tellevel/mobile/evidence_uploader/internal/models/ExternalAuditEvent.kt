package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.Date

/**
 * Both fields are required. Equality compares timestamp and text.
 */
data class ExternalAuditEvent(
    /**
     * The timestamp of the audit entry
     */
    val timestamp: Date,

    /**
     * The text of the audit event
     */
    val text: String
)
