package analytics

/** One named value sent with an analytics event or set on the user's profile. */
data class AnalyticsProperty(val key: String, val value: Any?)
