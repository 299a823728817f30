/*
 * Maps each constant of this enum onto the Logback level of the same name.
 */
package com.tellevel.mobile.logging.slf4j

import ch.qos.logback.classic.Level

public enum class LogLevel {
    OFF, ERROR, WARN, INFO, DEBUG, TRACE, ALL;

    /**
     * The when is exhaustive, so a new constant needs its own branch here.
     */
    fun toLogbackLevel() = when(this) {
        OFF -> Level.OFF
        ERROR -> Level.ERROR
        WARN -> Level.WARN
        INFO -> Level.INFO
        DEBUG -> Level.DEBUG
        TRACE -> Level.TRACE
        ALL -> Level.ALL
    }
}
