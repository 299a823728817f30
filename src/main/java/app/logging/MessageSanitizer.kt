/*
 * Contract for masking sensitive values in a log text.
 */
package app.logging

interface MessageSanitizer {

    fun sanitize(message: String): String
}
