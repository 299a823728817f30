/*
 * Implements the Analytics interface on top of MixpanelAPI. Events go to the event stream, super
 * properties attach to later events, and people calls act on the identified profile. Every event
 * path runs through track, which sends the properties through trackInternal and then logs the
 * event with selected identifying values masked. Property lists become a JSONObject through
 * toJsonObject before they reach Mixpanel.
 */
package analytics.mixpanel

import analytics.Analytics
import analytics.AnalyticsProperty
import com.mixpanel.android.mpmetrics.MixpanelAPI
import java.util.ArrayList
import org.json.JSONObject
import org.slf4j.LoggerFactory

class MixpanelAnalytics(
    private val mixpanelApi: MixpanelAPI,
) : Analytics {
    private val logger = LoggerFactory.getLogger("MixPanelAnalyticsApi")

    override fun trackEvent(event: String) {
        // An empty list makes track log the event name alone, with no props section.
        track(event, emptyList())
    }

    override fun incrementProperty(property: String, increment: Double) {
        mixpanelApi.people.increment(property, increment)
    }

    override fun registerSuperProperties(property: List<AnalyticsProperty>) {
        mixpanelApi.registerSuperProperties(property.toJsonObject())
    }

    override fun unregisterSuperProperty(name: String) {
        mixpanelApi.unregisterSuperProperty(name)
    }

    override fun trackEventWithProperty(event: String, property: AnalyticsProperty) {
        track(event, listOf(property))
    }

    override fun trackScreen(screenName: String) {
        trackScreenWithProperties(screenName, emptyList())
    }

    private fun registerProperty(property: AnalyticsProperty) {
        registerSuperProperties(listOf(property))
    }

    /**
     * This do not allow to register property, only tracks event with property
     * */
    private fun trackInternal(event: String, properties: List<AnalyticsProperty>) {
        mixpanelApi.track(event, properties.toJsonObject())
    }

    override fun identify(distinctId: String) {
        mixpanelApi.identify(distinctId)
        // The same id is set for both the event identity and the people profile identity.
        mixpanelApi.people.identify(distinctId)
    }

    override fun registerSuperProperty(name: String, value: Any?) {
        registerProperty(AnalyticsProperty(name, value))
    }

    override fun track(event: String, properties: List<AnalyticsProperty>) {
        trackInternal(event, properties)

        // Only the log line is masked, because trackInternal has already sent the original values.
        // For example, Username=x is logged as Username=***, while Screen Name is logged
        // unchanged.
        if (properties.isNotEmpty()) {
            // Identifying values are masked before logging
            val maskedProperties = ArrayList<AnalyticsProperty>()
            for (property in properties) {
                maskedProperties.add(
                    if (property.key == "Username" || property.key == "Agency Name" || property.key == "UUID"
                        || property.key == "Deployment Region" || property.key == "Camera Name") {
                        AnalyticsProperty(property.key, "***")
                    } else {
                        property
                    }
                )
            }
            logger.info("Event:: [[$event]] with props:: [[${maskedProperties.toString()}]]")
        } else {
            logger.info("Event:: [[$event]]")
        }
    }

    override fun setPeopleProperties(property: List<AnalyticsProperty>) {
        mixpanelApi.people.set(property.toJsonObject())
    }

    override fun flush() {
        mixpanelApi.flush()
    }

    override fun removeProfileProperty(name: String) {
        mixpanelApi.people.unset(name)
    }

    private fun trackScreenWithProperties(screenName: String, properties: List<AnalyticsProperty>) {
        incrementProperty("Screen Views", 1.0)
        // For trackScreen("Home"), this adds 1.0 to Screen Views and then tracks Screen View with
        // Screen Name=Home appended after any passed properties.
        track("Screen View", properties + AnalyticsProperty("Screen Name", screenName))
    }

    /**
     * Properties are put in list order, so when keys repeat the last value wins. The org.json put
     * drops the key when a value is null.
     */
    private fun List<AnalyticsProperty>.toJsonObject(): JSONObject =
        jsonObjectCreation().apply {
            this@toJsonObject.forEach { property ->
                put(property.key, property.value)
            }
        }

    private val jsonObjectCreation: () -> JSONObject = { JSONObject() }
}
