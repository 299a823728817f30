package dispatch

/**
 * The upload tasks' backoffs, under the name the task factory uses.
 */
typealias Dispatcher = backoff.BackoffRegistry
