/*
 * Renders the event's throwable with logback's converter, sanitizes it with the shared sanitizer,
 * and puts a space before any non-empty result so it stands apart from the message.
 */
package app.logging

import ch.qos.logback.classic.pattern.ThrowableProxyConverter
import ch.qos.logback.classic.spi.ILoggingEvent

class PrefixedSanitizingConverter : ThrowableProxyConverter() {

    private val sanitizer by lazy {
        SanitizerHolder.messageSanitizer
    }

    override fun convert(event: ILoggingEvent): String {
        val logMsg = sanitizer.sanitize(super.convert(event))
        return if (logMsg.isNotEmpty()) " $logMsg" else logMsg
    }
}
