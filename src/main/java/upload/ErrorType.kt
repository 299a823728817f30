package upload

/**
 * The kind of failure an upload status reports.
 */
enum class ErrorType {
    CONNECTIVITY,
    AUTHENTICATION,
    SERVER_CONNECTIVITY,
    FILE_NOT_FOUND,
    WIFI_RESTRICTION,
    CUSTOM
}
