package app.launch

import android.content.Intent

/**
 * Makes the explicit Intents that start the app's services.
 */
interface KeyStore {
    fun createIntent(serviceClass: Class<*>): Intent
}
