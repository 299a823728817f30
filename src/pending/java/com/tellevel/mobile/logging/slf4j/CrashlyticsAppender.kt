package com.tellevel.mobile.logging.slf4j

import androidx.annotation.Keep
import ib.f_2
import mb.s_2
import s1.c_2
import v1.l_2

@Keep
public class CrashlyticsAppender : l_2<c_2>() {
    lateinit var encoder: y1.c_2<c_2>
    lateinit var firebaseCrashlytics: f_2

    public override fun start() {
        // Keeps an instance assigned before start and only falls back to the default otherwise.
        if (!::firebaseCrashlytics.isInitialized) firebaseCrashlytics = f_2.a()
        super.start()
    }

    override fun append(event: c_2) {
        // Encoder must be assigned before the first event, or the lateinit access throws.
        val line = encoder.p.t(event)
        // Write the formatted line to the Crashlytics log, timestamped relative to its start time
        val core = firebaseCrashlytics.a
        val timestamp = System.currentTimeMillis() - core.c
        val controller = core.f
        controller.e.b(s_2(controller, timestamp, line))
    }
}
