package app.login

import app.log.redaction.UrlSanitizer
import com.tellevel.mobile.auth.api.v2.request.LoginRequest
import com.tellevel.mobile.auth.api.v2.response.Login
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

        val httpResponse = app.login.LoginCoroutine(request)
        val axonSessionCookies = createAxonSessionCookiesWithFetchedExpiration(httpResponse)
        // A null b throws here. Like every failure in this block, it ends in the catch below with
        // an error message.
        val response = httpResponse.b!! as Login
        val subscriber = response.subscriber

        logger.u(
            "onUserAuthenticated, cookies: {}, subscriber: {}",
            axonSessionCookies.cookies.size, UrlSanitizer.maskToken(subscriber.guid)
        )

        // CookieSession skips the token exchange, so saveSession gets a null token and stores only
        // the cookie.
        val tokenResponse = loginMethod.takeIf { it !== LoginMethod.CookieSession }
            ?.let {
                loginHelper.fetchAuthToken(
                    loginMethod,
                    axonSessionCookies.available,
                    subscriber
                )
            }

        // save this session
        loginHelper.reportLoginSuccess(subscriber)
        loginHelper.saveSession(axonSessionCookies.available, subscriber, tokenResponse)
        mutableLoginSuccess.k(true)
    } catch (error: Throwable) {
        val errorMessage = loginHelper.getErrorMessage(error)
        logger.d("login failed: {}", errorMessage)
        loginHelper.analyticsApi.incrementMetric("Failed Logins", 1.0)
        loginHelper.analyticsApi.trackEvent("Login Failed")
        mutableErrorMessage.k(errorMessage)
    }
}
