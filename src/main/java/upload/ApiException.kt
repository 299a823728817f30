package upload

/**
 * The server answered with a non-2xx status.
 *
 * category 1: retry the request after a backoff; 2: restart the evidence; 3: the upload fails.
 */
open class ApiException(val statusCode: Int, message: String) : UploadException(message) {
    open val category: Int
        get() = when {
            statusCode >= 500 || statusCode == 408 || statusCode == 429 -> 1
            else -> 3
        }
}
