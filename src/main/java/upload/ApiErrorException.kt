/*
 * Wraps an API error response as an ApiException that also carries the server's error code and a
 * list of reasons. For 400 responses it overrides the category by looking up that code, and for
 * every other status it keeps the superclass's category.
 */
package upload

/**
 * The superclass message has the code appended, so message "Bad request" with code
 * "error.file.ingestion.expired" becomes "Bad request : error.file.ingestion.expired". category is
 * worked out again on each read: status 400 with that code gives 2, status 400 with an unlisted
 * code gives 3, and status 500 gives whatever ApiException computes. reasons is stored but not
 * read here.
 */
class ApiErrorException(statusCode: Int, message: String, val ecomCode: String, val reasons: List<String>) : ApiException(statusCode, "$message : $ecomCode") {
    // For a 400 response the listed error codes map to category 2, any other code to 3.
    override val category: Int
        get() = if (statusCode == 400) when (ecomCode) {
            "error.file.block.size.mismatch",
            "error.file.upload.signature.authenticity.invalid",
            "error.file.size.mismatch",
            "error.file.ingestion.mutation.invalid-state",
            "error.file.block.upload.inconsistent",
            "error.evidence.ingestion.files.incomplete",
            "error.file.ingestion.conflict",
            "error.file.ingestion.cancelled",
            "error.evidence.mutation.missing-field",
            "error.evidence.ingestion.already-attached-to-file",
            "error.evidence.ingestion.file-id.mismatched",
            "error.file.ingestion.inactive",
            "error.file.upload.blocks.signature.height.inconsistent",
            "error.file.upload.size.mismatch",
            "error.evidence.ingestion.mutation.invalid-state",
            "error.evidence.ingestion.restarted",
            "error.file.ingestion.unique-key.mismatched",
            "error.file.upload.blocks.missing",
            "error.file.upload.blocks.signature.type.inconsistent",
            "error.file.ingestion.expired",
            "error.file.mutation.missing-field",
            "error.file.mutation.conflict",
            "error.evidence.ingestion.completion.files.none",
            "error.ingestion.evidence.mutation.invalid-state",
            "error.evidence.ingestion.expired",
            "error.evidence.mutation.conflict",
            "error.file.ingestion.file-id.mismatched",
            "error.file.ingestion.already-attached-to-evidence",
            "error.evidence.ingestion.completion.conflict",
            "error.file.signature.mismatch",
            "error.evidence.ingestion.id.mismatched",
            "error.evidence.ingestion.too-many-file-attachments",
            "error.evidence.ingestion.cancelled", "error.evidence.ingestion.unique-key.mismatched" ->
                2
            else -> 3
        } else super.category
}
