package upload

/**
 * The error an upload status carries.
 */
sealed class ErrorState {
    object None : ErrorState()

    data class Failure(val throwable: Throwable, val type: ErrorType) : ErrorState()
}
