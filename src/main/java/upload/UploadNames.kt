package upload

import connectivity.NetworkConnectivity

/**
 * The uploader's types under the other names its classes use.
 */
typealias UploadSettings = UploadConfig
typealias ErrorMapper = ErrorClassifier
typealias EvidenceLookup = app.evidence.di.AuditUploader
typealias LocationRecord = JesterV2Location
typealias TimerViewModel = UploadPhase
typealias Upload = EvidenceManifest

val NetworkConnectivity.isInternetConnected: Boolean
    get() = isInternetConnected()
