/*
 * Declares the app's analytics calls: events with or without properties, screens, user identity,
 * super properties, profile properties and flushing. How each one is delivered depends on the
 * implementation.
 */
package analytics

/**
 * The app's analytics: events, super properties and the user's profile properties.
 */
interface Analytics {
    fun trackEvent(event: String)
    fun trackEventWithProperty(event: String, property: AnalyticsProperty)
    fun track(event: String, properties: List<AnalyticsProperty>)
    fun trackScreen(screenName: String)
    fun identify(distinctId: String)
    fun registerSuperProperty(name: String, value: Any?)
    fun registerSuperProperties(property: List<AnalyticsProperty>)
    fun unregisterSuperProperty(name: String)
    /**
     * increment is a Double, so fractional steps can be passed.
     */
    fun incrementProperty(property: String, increment: Double)
    fun setPeopleProperties(property: List<AnalyticsProperty>)
    fun removeProfileProperty(name: String)
    fun flush()
}
