/*
 * Holds only a required MIME type string, for media not described as video.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class MediaTypeOther(val mimeType: String)
