/*
 * Writes each logback event as one line of JSON: UTC time, level, thread, logger name, sanitized
 * message and a sanitized stack trace, followed by a newline. Each thread keeps its own date
 * formatter. A JSONException is passed to addError and the text "error" is returned in place of
 * the record.
 */
package app.logging

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.classic.spi.ThrowableProxy
import ch.qos.logback.core.LayoutBase
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import org.json.JSONException
import org.json.JSONObject

class JsonLayout(
    val pattern: String?,
    val messageSanitizer: MessageSanitizer,
) : LayoutBase<ILoggingEvent>() {
    /**
     * SimpleDateFormat cannot be shared between threads, so each thread builds its own on first
     * get, from pattern, in the US locale and UTC.
     */
    val threadDateFormat = object : ThreadLocal<SimpleDateFormat>() {
        override fun initialValue(): SimpleDateFormat {
            return SimpleDateFormat(pattern, Locale.US).apply {
                timeZone = UTC_ZONE
            }
        }
    }

    override fun doLayout(event: ILoggingEvent?): String {
        val logJson = JSONObject()
        return try {
            if (event != null) {
                logJson.put("time", threadDateFormat.get()!!.format(event.timeStamp))
                    .put("level", event.level.levelStr)
                    .put("thread", event.threadName)
                    .put("tag", event.loggerName)
                    .put("msg", messageSanitizer.sanitize(event.formattedMessage)).put("error", formatThrowable(event))
                // The trailing newline puts each record on its own line.
                logJson.toString() + '\n'
            } else {
                "error"
            }
        } catch (exception: JSONException) {
            addError(exception.message)
            "error"
        }
    }

    // If no error, this will be empty.
    private fun formatThrowable(event: ILoggingEvent): String {
        val throwable = ((event.throwableProxy as? ThrowableProxy)?.throwable) ?: return ""
        val sw = StringWriter()
        throwable.printStackTrace(PrintWriter(sw))
        val sanitizedStacktrace = messageSanitizer.sanitize(sw.toString())

        // Only a newline followed by a tab is replaced, so "Boom\n\tat A.f(A.kt:3)" becomes
        // "Boom|--at A.f(A.kt:3)", while a "Caused by" line keeps its plain newline.
        val replacedLineBreaks = CR_LF_REGEX.replace(sanitizedStacktrace, "|--")
        return replacedLineBreaks
    }

    companion object {

        private val CR_LF_REGEX = "\\n\\t".toRegex()

        val UTC_ZONE: TimeZone = TimeZone.getTimeZone("UTC")
    }
}
