/*
 * Describes video media: a required MIME type from MediaTypeBase, plus an optional duration and an
 * optional list of markers.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class MediaTypeVideo(
    override val mimeType: String,
    val duration: Long? = null,
    val markers: List<Marker>? = null,
) : MediaTypeBase
