/*
 * Logback converter that outputs the event's formatted message after passing it through the
 * sanitizer read from SanitizerHolder on first use.
 */
package app.logging

import ch.qos.logback.classic.pattern.ClassicConverter
import ch.qos.logback.classic.spi.ILoggingEvent

class SanitizingConverter : ClassicConverter() {

    private val sanitizer by lazy {
        SanitizerHolder.messageSanitizer
    }

    override fun convert(event: ILoggingEvent): String = sanitizer.sanitize(event.formattedMessage)
}
