package upload

import java.util.UUID

/**
 * Settings of an [UploadManager]: who uploads to which agency, and how.
 */
data class UploadConfig(
    val agency: AgencyInfo,
    val userId: UUID,
    val agent: String,
    val maxConcurrentUploads: Int,
    val hashAlgorithm: HashType,
    val policy: PreferenceStore,
    val debug: Boolean
) {
    val validator: PreferenceStore
        get() = policy

    val organizationId: AgencyInfo
        get() = agency

    val hashType: HashType
        get() = hashAlgorithm
}
