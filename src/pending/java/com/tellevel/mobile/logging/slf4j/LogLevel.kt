package com.tellevel.mobile.logging.slf4j

import j1.a_2

public enum class LogLevel {
    OFF, ERROR, WARN, INFO, DEBUG, TRACE, ALL;

    /**
     * Exhaustive when: adding a constant fails to compile until it is mapped here.
     */
    fun toLogbackLevel() = when(this) {
        OFF -> a_2.q
        ERROR -> a_2.r
        WARN -> a_2.s
        INFO -> a_2.t
        DEBUG -> a_2.u
        TRACE -> a_2.v
        ALL -> a_2.w
    }
}
