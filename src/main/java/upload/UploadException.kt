package upload

import jester.JesterException

/**
 * An upload failed for a reason other than a transport error.
 */
open class UploadException(message: String) : JesterException(message)
