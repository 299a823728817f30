package com.tellevel.mobile.evidence_uploader.internal.models

import java.util.Date

/**
 * Title and description default to empty strings rather than null.
 */
data class GpsTag(
    val coordinate: GpsCoordinate,

    /** Date the coordinate was recorded at */
    val timestamp: Date,

    /** Label for this coordinate */
    val title: String = "",

    /** Optional description about this tag */
    val description: String = "",
)
