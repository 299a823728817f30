package jester

/**
 * Base of the errors the uploader raises itself.
 */
open class JesterException(message: String?, cause: Throwable? = null) : Exception(message, cause)
