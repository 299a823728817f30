package upload

import auth.AuthListener

/**
 * Resumes the manager's queue when the user is authenticated again, and pauses it when not.
 */
class AuthStateListener(private val uploadManager: UploadManager) : AuthListener {
    override fun onAuthStateChanged(authenticated: Boolean) {
        uploadManager.logger.debug("handleAuthChange() authenticated: {}", authenticated)
        if (authenticated) {
            uploadManager.proceedIfConnectedAndAuthenticated()
        } else {
            uploadManager.pauseUploadsForError(ErrorClass.AUTHENTICATION)
        }
    }
}
