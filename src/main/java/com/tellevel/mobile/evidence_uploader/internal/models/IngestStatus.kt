/*
 * Lists ingest states; the constants are lowercase, so name and valueOf use exactly these
 * spellings.
 */
package com.tellevel.mobile.evidence_uploader.internal.models

enum class IngestStatus {
    unknownstatus,
    active,
    completed,
    cancelled,
    expired,
    notstarted
}
