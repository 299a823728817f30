/*
 * Links an ingested file to its parent evidence reference and to the list of blocks received so
 * far.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

data class IngestFileRelationships(
    val parentEvidence: IngestReference,
    val receivedBlocks: List<Block>
)
