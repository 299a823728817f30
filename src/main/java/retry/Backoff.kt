package retry

import time.Clock
import java.util.concurrent.atomic.AtomicInteger

/**
 * Exponential backoff: each recorded failure doubles the wait, from [baseDelayMillis] up to
 * [maxDelayMillis]; a success resets it.
 */
class Backoff(
    private val clock: Clock,
    private val baseDelayMillis: Long = 2000L,
    private val maxDelayMillis: Long = 5 * 60 * 1000L
) {
    /**
     * Failures since the last reset.
     */
    val failures = AtomicInteger(0)

    /**
     * The time (ms since the epoch) the next attempt waits for; 0 when nothing failed.
     */
    @Volatile
    var currentDelay: Long = 0L
        private set

    fun recordFailure() {
        val count = failures.incrementAndGet()
        val step = (baseDelayMillis shl (count - 1).coerceAtMost(20)).coerceAtMost(maxDelayMillis)
        currentDelay = clock.now() + step
    }

    fun increment() = recordFailure()

    /**
     * The wait the last failure set.
     */
    fun nextDelay(): Long = delayMillis()

    fun reset() {
        failures.set(0)
        currentDelay = 0L
    }

    /**
     * How long the next attempt still has to wait.
     */
    fun delayMillis(): Long = (currentDelay - clock.now()).coerceAtLeast(0L)
}
