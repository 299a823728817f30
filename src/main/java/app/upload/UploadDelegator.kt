package app.upload

import app.launch.EncryptionHelper
import app.launch.KeyStore
import com.ixlevik.uploader.JesterUploadManagerService
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Entry point for signalling to the [JesterUploadManagerService] to queue or cancel
 * an evidence upload.
 */
class UploadDelegator(val serviceStarter: EncryptionHelper,
                      val intentFactory: KeyStore) {
    /**
     * Both methods log the ids before starting the service. Each passes true as the second
     * argument to start.
     */
    val logger: Logger = LoggerFactory.getLogger("UploadDelegator")

    /**
     * Sends an intent to the [JesterUploadManagerService] to queue evidence
     * @param evidenceIds the Evidence ID(s) to be uploaded
     */
    fun queue(evidenceIds: LongArray): Unit = logger.info("queue(): {}", evidenceIds).let {
        // Builds a QUEUE intent carrying every given id, so several uploads are queued in one
        // call.
        serviceStarter.startService(JesterUploadManagerService.createIntent(intentFactory,
                JesterUploadManagerService.ServiceMessage.QUEUE, evidenceIds), true)
    }

    /**
     * Sends an intent to the [JesterUploadManagerService] to cancel evidence upload
     * @param evidenceIds the Evidence ID(s) to be canceled
     */
    fun cancel(evidenceIds: LongArray): Unit = logger.info("cancel(): {}", evidenceIds).let {
        serviceStarter.startService(JesterUploadManagerService.createIntent(intentFactory,
                JesterUploadManagerService.ServiceMessage.CANCEL, evidenceIds), true)
    }
}
