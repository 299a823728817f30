package app.upload

import com.tellevel.mobile.auth.login.LoginLauncher
import http.HeaderProvider
import patterns.PathPatterns
import java.util.UUID

/**
 * A proxy for binding a HTTP cookie to upload requests.
 */
class CookieHeaderProvider(
        val signOn: LoginLauncher) : HeaderProvider() {
    /**
     * Starts empty, so getHeaders always returns a Cookie entry, even before or without a login.
     */
    private val headers = mutableMapOf("Cookie" to "")

    init {
        refreshCookie()
    }

    override fun getHeaders(): Map<String, String> { return headers }

    /**
     * Retrieve the subscriber uuid from the login sdk.
     */
    fun getSubscriberUuid(): UUID? {
        return signOn.buildSubscriber()?.guid?.let { PathPatterns.parse(it) }
    }

    /**
     * Update the cookie header and notify the listeners when the login state changed.
     */
    fun refreshCookie() {
        val success = signOn.hasToken(cookieSession)
        if (success) {
            // The non-null assertion depends on hasToken having just reported a token.
            headers["Cookie"] = signOn.getToken(cookieSession)!!
        } else {
            headers["Cookie"] = ""
        }
        // Listeners run only when the login state changes. The copy is taken under the lock, so
        // callbacks run without holding it.
        if (authenticated != success) {
            authenticated = success
            val snapshot = synchronized(listeners) { listeners.toTypedArray() }
            for (value in snapshot) {
                value.onAuthStateChanged(success)
            }
        }
    }

    companion object {
        /**
         * The token type used for the cookie header.
         */
        val cookieSession = LoginLauncher.TokenType.CookieSession
    }
}
