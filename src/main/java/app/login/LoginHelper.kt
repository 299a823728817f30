/*
 * Supports the login flow by exchanging a session cookie for an access token, persisting the
 * signed-in account, reporting analytics and turning exceptions into user-facing text. The login
 * coroutine calls reportLoginSuccess before saveSession, and on failure it calls getErrorMessage
 * and uses the exposed analyticsApi. saveSession writes through AuthManager in a fixed order. It
 * ends by asking the cookie jar to load from AuthManager, but only when callback is a
 * BasicCookieJar.
 */
package app.login

import analytics.Analytics
import analytics.AnalyticsProperty
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import app.auth.net.BasicCookieJar
import app.log.redaction.UrlSanitizer
import com.tellevel.mobile.auth.api.v2.AxonSessionCookie
import com.tellevel.mobile.auth.api.v2.SubscriberApi
import com.tellevel.mobile.auth.api.v2.request.OAuthTokenRequestFromCookie
import com.tellevel.mobile.auth.login.LoginMethod
import com.tellevel.mobile.auth.model.Subscriber
import com.ixlevik.R
import app.error.ApiErrorException
import java.net.HttpURLConnection
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.ArrayList
import java.util.Date
import auth.AuthToken
import okhttp3.CookieJar
import org.slf4j.LoggerFactory
import retrofit2.HttpException

class LoginHelper(
    private val subscriberApi: SubscriberApi,
    private val authManager: AuthManager, // used for saving session
    private val callback: CookieJar, // used for loading cookies
    private val resources: Resources,
    internal val analyticsApi: Analytics
) {
    private val logger = LoggerFactory.getLogger("LoginHelper")

    /**
     * Exchanges the session cookie for an access token.
     */
    suspend fun fetchAuthToken(
        loginMethod: LoginMethod,
        cookie: AxonSessionCookie,
        subscriber: Subscriber
    ): AuthToken {
        // only these login methods are exchanged for a token
        when (loginMethod.ordinal) {
            // Ordinals 2, 3 and 4 pass. Any other method throws IllegalArgumentException before a
            // network call, and the login coroutine catches that and reports it as a failed login.
            2, 3, 4 -> Unit
            else -> throw IllegalArgumentException("Unhandled token type")
        }

        val request = OAuthTokenRequestFromCookie(
            loginMethod,
            subscriber.partnerId,
            cookie.value
        )

        val tokenResponse = subscriberApi.getOAuthToken(
            request
        )
        logger.debug("tokenReceived")
        // expiresOn is passed to Date, which reads it as milliseconds since the epoch.
        return AuthTokenImpl(
            loginMethod,
            tokenResponse.accessToken,
            Date(tokenResponse.expiresOn)
        )
    }
    internal fun saveSession(
        sessionCookie: AxonSessionCookie,
        subscriber: Subscriber,
        authToken: AuthToken?
    ) {
        val username = subscriber.username
        val userGuid = subscriber.guid
        val agency = authManager.agency
        val regionUiTrackingEnabled = authManager.isRegionUiTrackingEnabled
        // If any of the three is null, the save stops after a masked warning, and no account,
        // subscriber or token is stored.
        if (username == null || userGuid == null || agency == null) {
            logger.warn(
                "missing field, username: " + (if (!TextUtils.isEmpty(username)) "***" else username) +
                    ", userGuid: " + UrlSanitizer.maskToken(userGuid) +
                    ", agencyGuid: " + UrlSanitizer.maskToken(agency?.id)
            )
            return
        }

        // The agency values and the tracking flag come from AuthManager, not from the subscriber
        // returned by sign-in.
        val bundle = Bundle().apply {
            putString("AGENCY_ID", agency.id)
            putString("AGENCY_DOMAIN", agency.domain)
            putString("AGENCY_NAME", agency.name)
            putBoolean("AGENCY_FEDERATED", agency.isFederated)
            putBoolean("ADM_SSO_BYPASS", agency.isAdmSsoBypass)
            putBoolean("KEY_REGION_UI_TRACKING", regionUiTrackingEnabled)
            putString("SSO_AUTHENTICATOR_VERSION", "1")
        }

        // create or update the account for this user
        val account = authManager.addOrUpdateAccount(username, bundle)
        // A null account stops the save here, before the subscriber, cookie or token are stored.
        if (account == null) {
            logger.warn("Could not create/update account")
            return
        }
        // save the subscriber
        authManager.saveSubscriber(subscriber)
        // save the session cookie
        authManager.saveAuthToken(sessionCookie)
        // save authToken if available
        if (authToken != null) {
            // The token is rebuilt as an AuthTokenImpl from its three fields before it is saved.
            authManager.saveAuthToken(
                AuthTokenImpl(
                    authToken.loginMethod, authToken.accessToken,
                    authToken.expires
                )
            )
        }
        // import the account
        authManager.importAccount(account)
        // load the saved cookies into the cookie jar
        (callback as? BasicCookieJar)?.loadFromAuthManager(authManager)
    }
    /**
     * Builds two lists. The "Agency Set" flag and the masked subscriber guid go to both people and
     * super properties. The masked partner id is sent only with the "Set Agency" event, after the
     * success counter and event.
     */
    internal fun reportLoginSuccess(subscriber: Subscriber) {
        val agencyProperty = AnalyticsProperty("Agency Set", true)
        val userPropertiesList = mutableListOf(agencyProperty)
        val properties = ArrayList<AnalyticsProperty>()
        properties.add(AnalyticsProperty("Agency ID", UrlSanitizer.maskToken(subscriber.partnerId)))
        userPropertiesList.add(AnalyticsProperty("UUID", UrlSanitizer.maskToken(subscriber.guid)))
        analyticsApi.setPeopleProperties(userPropertiesList)
        analyticsApi.registerSuperProperties(userPropertiesList)
        analyticsApi.incrementProperty("Successful Logins", 1.0)
        analyticsApi.trackEvent("Login Succeeded")
        analyticsApi.track("Set Agency", properties)
    }
    /**
     * Maps a failure to display text. Network exceptions and HTTP 408 or 504 give the no-internet
     * string, and API codes 10010 and 10015 get their own strings. Everything else uses the
     * exception's own message. SocketTimeoutException is listed separately because it does not
     * extend SocketException.
     */
    fun getErrorMessage(error: Throwable): String {
        val errorMessage: String? = when (error) {
            is UnknownHostException, is SocketException, is SocketTimeoutException -> {
                // show a more user-friendly message.
                resources.getString(R.string.error_no_internet)
            }

            is HttpException -> {
                // For example, an HttpException with code 504 yields error_no_internet, while a
                // 500 yields the HTTP status message.
                if (error.code() == HttpURLConnection.HTTP_CLIENT_TIMEOUT || error.code() == HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
                    resources.getString(R.string.error_no_internet)
                else
                    error.message()
            }

            is ApiErrorException -> {
                when (error.code) {
                    10010 -> {
                        // wrong password error
                        resources.getString(R.string.error_invalid_credentials)
                    }

                    10015 -> {
                        // password expired error
                        resources.getString(R.string.error_password_expired)
                    }

                    else -> {
                        error.localizedMessage
                    }
                }
            }

            else -> {
                error.message
            }
        }
        // Any branch that produced null, such as an exception without a message, falls back to the
        // generic error string.
        return errorMessage ?: resources.getString(R.string.error)
    }
}
