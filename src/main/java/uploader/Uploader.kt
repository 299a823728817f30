package uploader

/**
 * The uploader's public types, under the names the upload tasks use.
 */
typealias Agency = upload.AgencyInfo
typealias EvidenceManifest = upload.EvidenceManifest
typealias FileHash = upload.FileHash
typealias HashType = upload.HashType
typealias UploadManagerSettings = upload.UploadConfig
