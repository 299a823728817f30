package upload

import java.util.UUID

/**
 * The agency an upload belongs to: its id, the domain its server answers on, and its name.
 */
data class AgencyInfo(
    val id: UUID,
    val domain: String,
    val name: String
)
