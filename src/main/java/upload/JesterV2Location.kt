/*
 * Pairs a coordinate with a timestamp, title and description as one location record, compared by
 * value.
 */
package upload

import java.util.Date

data class JesterV2Location(
    val coordinate: JesterV2Coordinate,
    val timestamp: Date,
    val title: String,
    val description: String
)
