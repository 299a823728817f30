package display

import android.content.res.Resources
import app.login.AuthManager

/**
 * Where the signed-in agency's server is: the endpoint is known once an agency domain is stored.
 */
class DisplayConfig(private val authManager: AuthManager) {

    class Resolved(val endpoint: String?)

    fun resolve(resources: Resources): Resolved {
        val domain = authManager.agencyDomain
        return Resolved(if (domain.isNullOrEmpty()) null else "https://$domain/")
    }
}
