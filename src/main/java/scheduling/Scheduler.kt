package scheduling

import android.os.Handler
import android.os.HandlerThread

/**
 * Runs work on one [Handler]. When it owns the handler's [HandlerThread], [shutdown] and [close]
 * end that thread.
 */
class Scheduler(
    private val handler: Handler,
    private val thread: HandlerThread?
) {
    @Volatile
    private var alive = true

    /**
     * Work posted with [schedule] that has not run yet, so [cancelPending] can drop it without
     * touching work posted with [execute].
     */
    private val scheduled = HashMap<Runnable, Runnable>()

    val isAlive: Boolean
        get() = alive && (thread == null || thread.isAlive)

    fun execute(runnable: Runnable) {
        if (alive) handler.post(runnable)
    }

    fun schedule(delayMillis: Long, runnable: Runnable) {
        if (!alive) return
        val wrapper = object : Runnable {
            override fun run() {
                synchronized(scheduled) { scheduled.remove(this) }
                runnable.run()
            }
        }
        synchronized(scheduled) { scheduled[wrapper] = runnable }
        handler.postDelayed(wrapper, delayMillis)
    }

    /**
     * Drops everything posted with [schedule] that has not run yet.
     */
    fun cancelPending() {
        val pending = synchronized(scheduled) { scheduled.keys.toList().also { scheduled.clear() } }
        pending.forEach { handler.removeCallbacks(it) }
    }

    fun cancel(runnable: Runnable) {
        handler.removeCallbacks(runnable)
        val matching = synchronized(scheduled) {
            scheduled.filterValues { it == runnable }.keys.toList().onEach { scheduled.remove(it) }
        }
        matching.forEach { handler.removeCallbacks(it) }
    }

    /**
     * Stops taking work; work already posted still runs, then the owned thread ends.
     */
    fun shutdown() {
        alive = false
        thread?.quitSafely()
    }

    /**
     * Stops taking work and drops everything not yet run.
     */
    fun close() {
        alive = false
        cancelPending()
        handler.removeCallbacksAndMessages(null)
        thread?.quitSafely()
    }
}
