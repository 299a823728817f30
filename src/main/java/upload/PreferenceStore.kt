package upload

import connectivity.NetworkConnectivity

/**
 * Decides whether a file may be uploaded now.
 */
interface PreferenceStore {
    /**
     * @return null when the upload may go on, otherwise the reason it may not
     */
    fun check(evidenceManifest: EvidenceManifest, connectivity: NetworkConnectivity): Throwable?

    fun validate(evidenceManifest: EvidenceManifest, connectivity: NetworkConnectivity): Throwable? =
        check(evidenceManifest, connectivity)
}
