/*
 * Wraps a SHA-512 hash string and rejects any value that is not exactly 128 characters long.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class Sha512Signature(override val hash: String) : HashSignature {
    init {
        require(hash.length == 128) { "sha512 should be 128 characters" }
    }
}
