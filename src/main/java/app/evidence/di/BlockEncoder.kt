package app.evidence.di

import com.tellevel.mobile.evidence_uploader.internal.models.Block

/**
 * Turns a block's description into the value of the x-file-block header.
 */
interface BlockEncoder {
    fun encode(block: Block): String
}
