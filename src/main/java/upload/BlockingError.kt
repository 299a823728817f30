package upload

/**
 * Marks an upload failure that keeps a queued file from being uploaded until its cause goes away.
 */
interface BlockingError
