package logging

import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.AppenderBase
import ch.qos.logback.core.Layout
import java.util.ArrayDeque

/**
 * In-memory appender: keeps the newest lines, formatted by its layout, for as long as the process
 * lives.
 */
class ThrowableLayoutAppender : AppenderBase<ILoggingEvent>() {
    lateinit var layout: Layout<ILoggingEvent>

    private val lines = ArrayDeque<String>()

    override fun append(event: ILoggingEvent) {
        val line = layout.doLayout(event)
        synchronized(lines) {
            if (lines.size == MAX_LINES) {
                lines.removeFirst()
            }
            lines.addLast(line)
        }
    }

    companion object {
        const val MAX_LINES = 500
    }
}
