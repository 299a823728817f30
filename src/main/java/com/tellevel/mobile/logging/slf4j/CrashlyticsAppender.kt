/*
 * Logback appender that formats each logging event with its encoder's layout and writes the line
 * to the Firebase Crashlytics log. start fills in the Crashlytics instance only if none was
 * assigned. The encoder has no fallback, so it must be set before events arrive, or the lateinit
 * read throws.
 */
package com.tellevel.mobile.logging.slf4j

import androidx.annotation.Keep
import ch.qos.logback.classic.spi.ILoggingEvent
import ch.qos.logback.core.UnsynchronizedAppenderBase
import ch.qos.logback.core.encoder.LayoutWrappingEncoder
import com.google.firebase.crashlytics.FirebaseCrashlytics

@Keep
public class CrashlyticsAppender : UnsynchronizedAppenderBase<ILoggingEvent>() {
    lateinit var encoder: LayoutWrappingEncoder<ILoggingEvent>
    lateinit var firebaseCrashlytics: FirebaseCrashlytics

    public override fun start() {
        // An instance assigned before start is kept; only an unset field falls back to the shared
        // instance.
        if (!::firebaseCrashlytics.isInitialized) firebaseCrashlytics = FirebaseCrashlytics.getInstance()
        super.start()
    }

    override fun append(event: ILoggingEvent) {
        val line = encoder.layout.doLayout(event)
        // Write the formatted line to the Crashlytics log (Crashlytics timestamps it itself)
        firebaseCrashlytics.log(line)
    }
}
