/*
 * Holds one geographic position as latitude, longitude and altitude, compared by value.
 */
package upload

data class JesterV2Coordinate(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double
)
