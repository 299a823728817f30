/*
 * Decides whether an evidence file may upload now. It returns a CellularUploadLimitException only
 * when the file exists, Wi-Fi is off and the file is larger than the cellular limit; otherwise it
 * returns null.
 */
package app.upload

import com.ixlevik.sdk.ApplicationSettings
import connectivity.NetworkConnectivity
import upload.EvidenceManifest
import upload.PreferenceStore

internal class UploadLimitPolicy(private val settings: ApplicationSettings) : PreferenceStore {
    override fun check(evidenceManifest: EvidenceManifest, connectivity: NetworkConnectivity) = run {
        val limitMb = settings.cellUploadLimitMb
        // A setting of -1 means no limit; for example, 5 MB gives 5 × 1024 × 1024 = 5,242,880
        // bytes.
        val limitBytes = if (limitMb == -1) Long.MAX_VALUE else limitMb * 1024L * 1024
        if (!evidenceManifest.file.exists() || connectivity.isWifiConnected
                || evidenceManifest.file.length() <= limitBytes) {
            null
        } else {
            CellularUploadLimitException()
        }
    }
}
