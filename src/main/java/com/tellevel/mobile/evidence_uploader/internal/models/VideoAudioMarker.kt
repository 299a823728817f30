/*
 * Holds a marker with an offset that defaults to zero, plus an optional title and description.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class VideoAudioMarker(
    val offset: Long = 0,
    val title: String?,
    val description: String?
)
