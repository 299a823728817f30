package scheduling

/**
 * Blocks the calling thread for a while; [wake] ends every sleep in progress early.
 */
class Sleeper {
    private val lock = Object()
    private var wakeCount = 0L

    fun sleep(millis: Long) {
        synchronized(lock) {
            val deadline = System.currentTimeMillis() + millis
            val startCount = wakeCount
            while (wakeCount == startCount) {
                val remaining = deadline - System.currentTimeMillis()
                if (remaining <= 0) return
                lock.wait(remaining)
            }
        }
    }

    fun wake() {
        synchronized(lock) {
            wakeCount++
            lock.notifyAll()
        }
    }
}
