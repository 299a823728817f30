/*
 * Holds up to four optional markers of different kinds for video or audio, all null by default.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class Marker(
    val textMarker: VideoAudioMarker? = null,
    val chapterMarker: VideoAudioMarker? = null,
    val muteOnMarker: VideoAudioMarker? = null,
    val muteOffMarker: VideoAudioMarker? = null
)
