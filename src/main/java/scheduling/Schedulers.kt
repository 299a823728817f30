package scheduling

import android.os.Handler

object Schedulers {
    /**
     * A scheduler on an existing handler; it owns no thread.
     */
    @JvmStatic
    fun create(handler: Handler): Scheduler = Scheduler(handler, null)
}
