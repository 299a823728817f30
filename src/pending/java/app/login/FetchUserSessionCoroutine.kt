package app.login

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie
import com.tellevel.mobile.auth.api.v2.SessionCoroutine
import com.tellevel.mobile.auth.login.LoginMethod
import kotlinx.coroutines.withContext
import app.log.redaction.UrlSanitizer

suspend fun EnterAgencyViewModel.fetchUserSession(sessionCookie: AxonSessionCookie, loginMethod: LoginMethod) {
    try {
        val session = withContext(subscriberApi.ioDispatcher) {
            com.tellevel.mobile.auth.api.v2.SessionCoroutine(sessionCookie)
        }
        logger.b("onUserAuthenticated, subscriber: {}",
            UrlSanitizer.maskToken(session.subscriber.guid)
        )

        val authToken = when (loginMethod) {
            // Cookie sessions fetch no token, so saveSession receives null.
            LoginMethod.CookieSession -> null
            else -> loginHelper.fetchAuthToken(loginMethod, sessionCookie, session.subscriber)
        }

        // Any throw from here on, including from saveSession, is counted as a failed login and
        // leaves loggedIn unset.
        loginHelper.reportLoginSuccess(session.subscriber)
        loginHelper.saveSession(sessionCookie, session.subscriber, authToken)

        // Set only after the session is saved.
        mutableLoggedIn.value = true

    } catch (t: Throwable) {
        val message = loginHelper.getErrorMessage(t)
        logger.d("fetchUserSession failed: {}", message)
        loginHelper.analyticsApi.incrementProperty("Failed Logins", 1.0)
        loginHelper.analyticsApi.trackEvent("Login Failed")
        mutableError.value = message
    }
}
