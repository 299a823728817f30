/*
 * Starts a service from an Intent, using a foreground start when the flag is set and a plain
 * startService call otherwise.
 */
package app.launch

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

class ServiceStarter(val context: Context): EncryptionHelper {
    override fun startService(intent: Intent, foreground: Boolean) {
        if (foreground) {
            // Falls back to startService below API 26
            ContextCompat.startForegroundService(context, intent)
        } else {
            context.startService(intent);
        }
    }
}
