package service

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * One background thread for the uploader's work outside an upload, such as audit events.
 */
class PrimaryService : Executor {
    private val executor: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "UploaderService").apply { isDaemon = true }
    }

    override fun execute(command: Runnable) {
        executor.execute(command)
    }

    fun schedule(delayMillis: Long, command: Runnable) {
        executor.schedule(command, delayMillis, TimeUnit.MILLISECONDS)
    }
}
