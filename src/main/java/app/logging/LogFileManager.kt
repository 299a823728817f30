/*
 * Builds the logging settings once, at construction: INFO, DEBUG and WARN thresholds, which all
 * become OFF when disabled; the shared sanitizer; and a logs directory under the external cache
 * dir. The sanitizer is also put in SanitizerHolder for the pattern converters. Callers may set
 * activeFileAppender, which listLogFiles uses to name the current file, and may attach threshold
 * filters to appenders.
 */
package app.logging

import android.content.Context
import ch.qos.logback.classic.Level
import ch.qos.logback.classic.LoggerContext
import ch.qos.logback.classic.filter.ThresholdFilter
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.Appender
import ch.qos.logback.core.rolling.RollingFileAppender
import com.tellevel.mobile.logging.slf4j.LogLevel
import java.io.File
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Date
import java.util.Locale
import org.slf4j.Logger

class LogFileManager(
    context: Context,
    disabled: Boolean,
) {
    var logger: Logger? = null
    var activeFileAppender: RollingFileAppender<ILoggingEvent>? = null

    val infoLevel: Level
    val debugLevel: Level
    val warnLevel: Level
    val lowestLevel: Level

    val logDir: File
    val messageSanitizer: MessageSanitizer

    init {
        val traceLevel = LogLevel.TRACE

        val infoLevel = if (disabled) LogLevel.OFF else LogLevel.INFO
        val debugLevel = if (disabled) LogLevel.OFF else LogLevel.DEBUG
        val warnLevel = if (disabled) LogLevel.OFF else LogLevel.WARN
        // The lazy value lives in the companion, so every manager shares one
        // RegexMessageSanitizer.
        val sanitizerLazyValue = sanitizerLazy.value

        val logDir = File(context.applicationContext.externalCacheDir, "logs")
        this.messageSanitizer = sanitizerLazyValue

        this.logDir = logDir
        this.infoLevel = infoLevel.toLogbackLevel()
        this.debugLevel = debugLevel.toLogbackLevel()
        this.warnLevel = warnLevel.toLogbackLevel()

        // The smallest levelInt of the three is the most verbose threshold. With logback's DEBUG
        // 10000, INFO 20000 and WARN 30000 it is DEBUG, and if all three are OFF it is OFF.
        lowestLevel = Level.toLevel(minOf(this.warnLevel.levelInt, this.debugLevel.levelInt, this.infoLevel.levelInt))


        if (!logDir.exists()) {
            logDir.mkdirs()
        }
        // The holder is lateinit, so this must run before any converter first sanitizes.
        SanitizerHolder.messageSanitizer = sanitizerLazyValue
    }

    fun addLevelFilter(appender: Appender<ILoggingEvent>, level: Level, context: LoggerContext) {
        appender.addFilter(ThresholdFilter().also {
            it.setLevel(level.levelStr)
            it.context = context
            // An unstarted ThresholdFilter returns NEUTRAL for every event, so without start it
            // would drop nothing.
            it.start()
        })
    }

    fun listLogFiles(all: Boolean): List<File> {
        val currentDateString = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        // Without an active appender, the name falls back to today's log.yyyy-MM-dd.txt.
        val logFile = (activeFileAppender?.let { File(it.file) }
            ?: File(logDir, String.format(Locale.US, "log.%s%s", currentDateString, ".txt"))).name

        // listFiles gives null when the directory is missing or cannot be read, and that becomes
        // an empty list. The sort puts the oldest file first.
        val logs = logDir.listFiles(LogFileFilter(logFile, all)) ?: arrayOf<File>()
        logs.sortWith(LAST_MODIFIED_ORDER)
        return listOf(*logs)
    }

    class LastModifiedComparator : Comparator<File> {

        override fun compare(o1: File?, o2: File?): Int {
            val modified1 = o1!!.lastModified()
            val modified2 = o2!!.lastModified()
            return when {
                modified1 < modified2 -> -1
                modified1 == modified2 -> 0
                else -> 1
            }
        }
    }

    companion object {

        val LAST_MODIFIED_ORDER = LastModifiedComparator()
        val sanitizerLazy = lazy { RegexMessageSanitizer() }
    }
}
