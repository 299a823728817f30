/*
 * Dagger component built from EvidenceModule. The module's providers carry no scope annotation, so
 * the objects they provide are built anew on each request even though the component is @Singleton.
 */
package app.evidence.di

import backoff.BackoffRegistry
import dagger.Component
import javax.inject.Singleton
import upload.ErrorClassifier

/**
 * The uploader of one [upload.UploadManager].
 */
@Singleton
@Component(modules = [EvidenceModule::class])
interface EvidenceComponent {
    fun requestFactory(): UploadComponentFactory

    fun uploadTaskFactory(): UploadTaskFactory

    fun evidenceStore(): EvidenceClient

    fun evidenceLookup(): AuditUploader

    fun errorMapper(): ErrorClassifier

    fun backoffFactory(): BackoffRegistry
}
