package backoff

import retry.Backoff
import time.Clock
import java.util.concurrent.ConcurrentHashMap

/**
 * One [Backoff] per key (a request name or a file), created on first use.
 */
class BackoffRegistry(private val clock: Clock) {
    val backoffs: MutableMap<String, Backoff> = ConcurrentHashMap()

    fun backoffFor(key: String): Backoff = backoffs.computeIfAbsent(key) { Backoff(clock) }

    fun create(key: String): Backoff = backoffFor(key)
}
