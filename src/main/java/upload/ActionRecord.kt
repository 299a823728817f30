package upload

import java.util.Date
import java.util.UUID

/**
 * The metadata sent along with an evidence upload.
 *
 * @property userName the id of the user the evidence is created for and owned by
 * @property action the time the evidence was captured
 * @property externalId the case id, if any
 */
data class ActionRecord(
    val userName: UUID,
    val action: Date,
    val externalId: String?,
    val title: String?,
    val description: String? = null,
    val categories: List<String> = emptyList(),
    val gps: JesterV2Location? = null,
    val gpsLocations: List<JesterV2Location>? = null
)
