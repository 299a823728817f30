/*
 * Completes a login from a session cookie. It fetches the session on the API's IO dispatcher and
 * obtains an auth token unless the method is CookieSession. It then reports success, saves the
 * session through loginHelper and sets mutableLoggedIn. Any failure other than cancellation
 * becomes a message, is counted in analytics and is posted to mutableError.
 */
package app.login

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie
import com.tellevel.mobile.auth.login.LoginMethod
import kotlinx.coroutines.withContext
import app.log.redaction.UrlSanitizer
import kotlin.coroutines.cancellation.CancellationException

suspend fun EnterAgencyViewModel.fetchUserSession(sessionCookie: AxonSessionCookie, loginMethod: LoginMethod) {
    try {
        val session = withContext(subscriberApi.ioCoroutineDispatcher) {
            subscriberApi.getSession(sessionCookie)
        }
        logger.info("onUserAuthenticated, subscriber: {}",
            UrlSanitizer.maskToken(session.subscriber.guid)
        )

        val authToken = when (loginMethod) {
            // No token is fetched for CookieSession, so saveSession receives null.
            LoginMethod.CookieSession -> null
            else -> loginHelper.fetchAuthToken(loginMethod, sessionCookie, session.subscriber)
        }

        loginHelper.reportLoginSuccess(session.subscriber)
        loginHelper.saveSession(sessionCookie, session.subscriber, authToken)

        mutableLoggedIn.value = true

    } catch (t: Throwable) {
        if (t is CancellationException) throw t
        val message = loginHelper.getErrorMessage(t)
        logger.warn("fetchUserSession failed: {}", message)
        loginHelper.analyticsApi.incrementProperty("Failed Logins", 1.0)
        loginHelper.analyticsApi.trackEvent("Login Failed")
        mutableError.value = message
    }
}
