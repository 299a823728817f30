/*
 * Requires each implementer to expose a non-null MIME type string.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

interface MediaTypeBase {
    val mimeType: String
}
