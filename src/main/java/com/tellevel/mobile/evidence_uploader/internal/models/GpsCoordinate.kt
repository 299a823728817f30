/*
 * Holds one geographic point; elevation defaults to 0.0 when not given.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class GpsCoordinate(
    val latitude: Double,
    val longitude: Double,
    val elevation: Double = 0.0,
)
