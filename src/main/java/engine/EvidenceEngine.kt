package engine

/**
 * The uploader's engine names, for the classes that stand under them in app.evidence.di.
 */
typealias EvidenceModule = app.evidence.di.EvidenceModule
typealias EvidenceStore = app.evidence.di.EvidenceClient
typealias RequestFactory = app.evidence.di.UploadComponentFactory
typealias UploadCallback = app.evidence.di.UploadListener
