package app.login

import android.content.SharedPreferences

/**
 * Holds the parameters for the client side of the sign-on workflow.
 * @param appInstallationId the id of the app installation
 * @param authClientId the client id used for authenticating
 * @param authSharedPreferences the shared preferences used for authentication data
 * @param bypassSsoIfAllowed whether SSO may be bypassed where allowed
 */
data class SignOnClientParams(
    val appInstallationId: String,
    val authClientId: Int,
    val authSharedPreferences: SharedPreferences,
    val bypassSsoIfAllowed: Boolean
)
