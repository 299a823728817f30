package app.upload

import app.launch.EncryptionHelper
import app.launch.KeyStore
import com.ixlevik.uploader.JesterUploadManagerService
import ki.b_2
import ki.c_2

/**
 * Entry point for signalling to the [JesterUploadManagerService] to queue or cancel
 * an evidence upload.
 */
class UploadDelegator(private val serviceStarter: EncryptionHelper,
                      private val intentFactory: KeyStore) {
    /**
     * Both methods log the ids before starting the service. Each passes true as the second
     * argument to start.
     */
    private val logger: b_2 = c_2.c("UploadDelegator")

    /**
     * Sends an intent to the [JesterUploadManagerService] to queue evidence
     * @param evidenceIds the Evidence ID(s) to be uploaded
     */
    fun queue(evidenceIds: LongArray): Unit = logger.A("queue(): {}", evidenceIds).let {
        // Builds a QUEUE intent carrying every given id, so several uploads are queued in one
        // call.
        serviceStarter.start(JesterUploadManagerService.createIntent(intentFactory,
                JesterUploadManagerService.ServiceMessage.QUEUE, evidenceIds), true)
    }

    /**
     * Sends an intent to the [JesterUploadManagerService] to cancel evidence upload
     * @param evidenceIds the Evidence ID(s) to be canceled
     */
    fun cancel(evidenceIds: LongArray): Unit = logger.A("cancel(): {}", evidenceIds).let {
        serviceStarter.start(JesterUploadManagerService.createIntent(intentFactory,
                JesterUploadManagerService.ServiceMessage.CANCEL, evidenceIds), true)
    }
}
