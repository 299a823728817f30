package util

/**
 * The upload tasks' scheduling classes, under the names the task factory uses.
 */
typealias HandlerThreadHolder = scheduling.Scheduler
typealias Scheduler = scheduling.Sleeper
