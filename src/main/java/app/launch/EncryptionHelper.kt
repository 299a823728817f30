package app.launch

import android.content.Intent

/**
 * Starts a service from its Intent, as a foreground service when asked to.
 */
interface EncryptionHelper {
    fun startService(intent: Intent, foreground: Boolean)
}
