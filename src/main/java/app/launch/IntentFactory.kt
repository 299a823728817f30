/*
 * Builds an explicit Intent that targets a given service class within the held Context.
 */
package app.launch

import android.content.Context
import android.content.Intent

class IntentFactory(val context : Context) : KeyStore {
    override fun createIntent(serviceClass: Class<*>): Intent {
        return Intent(this.context, serviceClass)
    }
}
