/*
 * Holds an optional video media type and an optional other media type, both null by default.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class MediaType(
    val video: MediaTypeVideo? = null,
    val other: MediaTypeOther? = null
)
