/*
 * Looks up an agency by subdomain on the API's IO dispatcher and reports the outcome through the
 * view model. A failure becomes a user message in mutableError. A success is stored through
 * authManager.setAgency, resets region UI tracking when the agency changed, and registers
 * analytics properties with the id masked. The agency is published last.
 */
package app.login

import analytics.AnalyticsProperty
import com.ixlevik.R
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import app.log.redaction.UrlSanitizer
import kotlin.coroutines.cancellation.CancellationException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URISyntaxException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

suspend fun EnterAgencyViewModel.fetchAgency(subdomain: String) {
    val agency = try {
        withContext(loginPublicApi.ioCoroutineDispatcher) {
            loginPublicApi.getAgency(subdomain)
        }
    } catch (t: Throwable) {
        // Cancellation is rethrown so that leaving the view model's scope is not reported as a
        // lookup error.
        if (t is CancellationException) throw t
        val message = when (t) {
            is UnknownHostException, is SocketException, is SocketTimeoutException ->
                resources.getString(R.string.error_no_internet)
            is SSLException ->
                resources.getString(R.string.error_invalid_subdomain)
            is HttpException ->
                when (t.code()) {
                    // A 404 means there is no agency for that subdomain; 408 and 504 are timeouts
                    // shown as a connection error; any other code shows the server's message.
                    404 -> resources.getString(R.string.error_invalid_subdomain)
                    408, 504 -> resources.getString(R.string.error_no_internet)
                    else -> t.message()
                }
            else -> t.message
        } ?: resources.getString(R.string.error)
        analyticsApi.trackEvent("Agency Lookup Failed")
        logger.warn("fetchAgency failed: {}", message)
        mutableError.value = message
        // Null marks the failure and skips the success branch.
        null
    }

    if (agency != null) {
        // A URISyntaxException is treated as a change, because setAgency may already have cleared
        // the session.
        val isAgencyChanged = try {
            authManager.setAgency(agency)
        } catch (use: URISyntaxException) {
            logger.error("Failed to set agency", use)
            true
        }

        when {
            isAgencyChanged -> authManager.setRegionUiTracking(false)
        }

        val id = UrlSanitizer.maskToken(agency.id)
        val analyticsProperties = mutableListOf(
            AnalyticsProperty(
                "Agency ID",
                id
            ),
            AnalyticsProperty(
                "Agency Set",
                true
            )
        )
        when {
            isAgencyChanged -> analyticsProperties.add(
                AnalyticsProperty(
                    "Agency Name",
                    id
                )
            )
        }

        analyticsApi.registerSuperProperties(analyticsProperties)
        analyticsApi.setPeopleProperties(analyticsProperties)
        analyticsApi.trackEventWithProperty("Set Agency", AnalyticsProperty("Agency ID", id))
        // viewModelScope runs on the main dispatcher, so after withContext this assignment is back
        // on the main thread, as LiveData.value requires.
        mutableAgency.value = agency
    }
}
