package upload

/**
 * State of an [UploadManager]'s queue.
 */
sealed class ManagerState {
    object Running : ManagerState()

    data class Paused(val errorClass: ErrorClass) : ManagerState()
}
