/*
 * Runs one sign-in attempt as a suspending extension of NativeLoginViewModel. It posts the
 * credentials and builds session cookies from the response. For every method but CookieSession it
 * also exchanges the primary cookie for an access token, then records analytics and saves the
 * session through LoginHelper. The outcome reaches the UI through mutableLoginSuccess or
 * mutableErrorMessage.
 */
package app.login

import app.log.redaction.UrlSanitizer
import kotlin.coroutines.cancellation.CancellationException
import com.tellevel.mobile.auth.api.v2.request.LoginRequest
import com.tellevel.mobile.auth.login.LoginMethod

suspend fun NativeLoginViewModel.login(
    username: String,
    password: String,
    loginMethod: LoginMethod,
) {
    try {
        val request = LoginRequest(
            username, password, sessionType
        )

        val httpResponse = loginPublicApi.signIn(request)
        val axonSessionCookies = createAxonSessionCookiesWithFetchedExpiration(httpResponse)
        // Retrofit leaves the body null for non-2xx responses, so this throws there and the
        // failure is handled by the catch below.
        val response = httpResponse.body()!!
        val subscriber = response.subscriber

        logger.info(
            "onUserAuthenticated, cookies: {}, subscriber: {}",
            axonSessionCookies.cookies.size, UrlSanitizer.maskToken(subscriber.guid)
        )

        // Null for CookieSession, so no token is fetched and saveSession stores only the cookie.
        val tokenResponse = loginMethod.takeIf { it !== LoginMethod.CookieSession }
            ?.let {
                loginHelper.fetchAuthToken(
                    loginMethod,
                    axonSessionCookies.primaryCookie!!,
                    subscriber
                )
            }

        // save this session
        loginHelper.reportLoginSuccess(subscriber)
        loginHelper.saveSession(axonSessionCookies.primaryCookie!!, subscriber, tokenResponse)
        mutableLoginSuccess.value = true
    } catch (error: Throwable) {
        // Cancellation is rethrown so that a cancelled coroutine is not reported as a failed
        // login.
        if (error is CancellationException) throw error
        val errorMessage = loginHelper.getErrorMessage(error)
        logger.warn("login failed: {}", errorMessage)
        loginHelper.analyticsApi.incrementProperty("Failed Logins", 1.0)
        loginHelper.analyticsApi.trackEvent("Login Failed")
        mutableErrorMessage.value = errorMessage
    }
}
