/*
 * Holds optional SHA-256 and SHA-512 signatures, and either one may be null.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class Signature(
    val sha256: Sha256Signature? = null,
    val sha512: Sha512Signature? = null
)
