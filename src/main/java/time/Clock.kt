package time

/**
 * The time source of the uploader.
 */
open class Clock {
    open fun now(): Long = System.currentTimeMillis()
}
