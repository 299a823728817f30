/*
 * Holds the state of a native credential login and the session-cookie setup it needs. The login
 * extension writes the internal mutableErrorMessage and mutableLoginSuccess, and the UI observes
 * them through the read-only errorMessage and loginSuccess.
 * createAxonSessionCookiesWithFetchedExpiration parses two named session cookies from a sign-in
 * response. It then replaces their assumed expiration with the one the subscriber API reports, and
 * falls back to the assumption when that fails.
 */
package app.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.tellevel.mobile.auth.api.v2.AxonSessionCookie
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies
import com.tellevel.mobile.auth.api.v2.LoginPublicApi
import com.tellevel.mobile.auth.api.v2.SubscriberApi
import com.tellevel.mobile.auth.model.SessionExpiration
import org.slf4j.LoggerFactory
import retrofit2.Response
import kotlin.coroutines.cancellation.CancellationException

class NativeLoginViewModel constructor(
    internal val sessionType: Int,
    internal val loginPublicApi: LoginPublicApi,
    private val subscriberApi: SubscriberApi,
    internal val loginHelper: LoginHelper
) : ViewModel() {
    internal val logger = LoggerFactory.getLogger("NativeLoginViewModel")

    internal val mutableErrorMessage: MutableLiveData<String> = MutableLiveData()
    val errorMessage: LiveData<String> = mutableErrorMessage
    internal val mutableLoginSuccess: MutableLiveData<Boolean> = MutableLiveData()
    val loginSuccess: LiveData<Boolean> = mutableLoginSuccess
    /**
     * The assumed expiry is 7 days from now for session type 4 (10,080 minutes, or 604,800,000 ms)
     * and 1 day (86,400,000 ms) for any other type.
     */
    internal suspend fun createAxonSessionCookiesWithFetchedExpiration(
        httpResponse: Response<*>,
    ): AxonSessionCookies {
        // default expiration, used unless the server reports one
        val expiresMillis =
            System.currentTimeMillis() + (60_000L *
                if (sessionType == 4) 60 * 24 * 7 else 60 * 24)

        val axonSessionCookies = run {
            val headers = httpResponse.raw().headers
            AxonSessionCookies(
                AxonSessionCookie.fromSetCookieHeaders(headers, "TASEREVIDENCECOM", expiresMillis),
                AxonSessionCookie.fromSetCookieHeaders(headers, "AXONSESSION", expiresMillis),
            )
        }

        // Cancellation is rethrown. Any other failure returns the cookies with the assumed expiry.
        val sessionExpiry: SessionExpiration = try {
            subscriberApi.getLoginSessionExpiration(axonSessionCookies)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            // if this call fails, just proceed with assumed cookie expiration.
            logger.warn("attempt to check session expiration failed")
            return axonSessionCookies
        }

        // Only cookies found in the headers are rebuilt, each with the server's expireTime, and a
        // missing cookie stays null.
        return try {
            AxonSessionCookies(
                axonSessionCookies.taserCookie?.let {
                    AxonSessionCookie.taserSession(it.value, sessionExpiry.expireTime)
                },
                axonSessionCookies.axonCookie?.let {
                    AxonSessionCookie.webSession(it.value, sessionExpiry.expireTime)
                }
            )
        } catch (_: Throwable) {
            // if this call fails, just proceed with assumed cookie expiration.
            logger.warn("attempt to check session expiration failed")
            axonSessionCookies
        }
    }
}
