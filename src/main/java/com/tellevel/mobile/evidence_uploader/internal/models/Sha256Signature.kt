/*
 * Wraps a SHA-256 hash string; construction throws IllegalArgumentException unless the string has
 * exactly 64 characters.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class Sha256Signature(override val hash: String) : HashSignature {
    init {
        require(hash.length == 64) { "sha256 should be 64 characters" }
    }
}
