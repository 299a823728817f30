package callbacks

/**
 * Told how posting audit events ended: a null error means they were accepted.
 */
fun interface AuditCallback {
    fun onComplete(error: Throwable?)
}
