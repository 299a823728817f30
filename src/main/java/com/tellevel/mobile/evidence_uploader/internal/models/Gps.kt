package com.tellevel.mobile.evidence_uploader.internal.models

/** Represents GPS data for the time a file was captured */
data class Gps(
    /** Initial location of a file, if available */
    val start: GpsTag?,

    /** List of points of interests captured at given timestamps, if any */
    val poi: List<GpsTag>?,
)
