package upload

/**
 * Why the manager paused the whole queue.
 */
enum class ErrorClass {
    CONNECTIVITY,
    AUTHENTICATION,
    SERVER_PROBLEM,
    CLIENT_ERROR
}
