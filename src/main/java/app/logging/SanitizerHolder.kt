/*
 * Shared slot that LogFileManager fills and the converters read.
 */
package app.logging

object SanitizerHolder {

    lateinit var messageSanitizer: MessageSanitizer
}
