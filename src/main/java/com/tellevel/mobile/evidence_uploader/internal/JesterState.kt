package com.tellevel.mobile.evidence_uploader.internal

import app.log.redaction.UrlSanitizer
import java.util.UUID

/**
 * Represents an Upload Job while it is transitioning between various states.
 */
sealed class JesterState {
  /**
   * The upload job has not yet been processed or started
   */
  object Uninitialized : JesterState()

  /**
   * The upload job is in the process of creating the evidence record
   */
  object CreatingEvidence : JesterState()

  /**
   * The upload job is in the process of attaching a file record to an evidence entry
   */
  object AttachingFile : JesterState()

  /**
   * The upload job is in the process of writing an individual block of data
   */
  data class WritingBlock(val blockNumber: Int) : JesterState()

  /**
   * The upload job is in the process of completing the file upload
   */
  object CompletingFile : JesterState()

  /**
   * The upload job is in the process of finalizing the evidence upload
   */
  object CompletingEvidence : JesterState()

  /**
   * The upload job is in the process of fetching its state
   */
  object FetchingState : JesterState()

  /**
   * The upload job is being cancelled
   *
   * @param shouldRestart Whether the job should be restarted after cancellation
   * @param evidenceId The evidence id of the job, if it has already been created
   */
  data class Cancelling(
    val shouldRestart: Boolean,
    val evidenceId: UUID?,
    val exceptionAfterCancel: Throwable,
  ) : JesterState() {
    /**
     * For wee safety, never allow the [evidenceId] to log
     */
    override fun toString(): String {
      // The whole data-class string is searched, case-insensitively, so the id is masked wherever
      // its text appears, including inside the exception's text. With no evidence id there is
      // nothing to mask, and the default string is returned. For example,
      // Cancelling(shouldRestart=true, evidenceId=<id>, ...) keeps every field but shows the id in
      // the form maskToken gives it.
      val text = "Cancelling(shouldRestart=$shouldRestart, evidenceId=$evidenceId, exceptionAfterCancel=$exceptionAfterCancel)"
      return evidenceId?.let {
        text
          .replace(evidenceId.toString(), UrlSanitizer.maskToken(evidenceId.toString()), ignoreCase = true)
      } ?: text
    }
  }

  /**
   * The job was cancelled
   */
  object Cancelled : JesterState()

  /**
   * The upload has stalled and is waiting for something
   *
   * @param reason The reason for the stall
   * @param minTimestamp The timestamp to wait until before trying again
   * @param shouldRestart Whether the job should be restarted after the delay
   */
  data class Awaiting(
    val reason: UploadErrorType,
    val minTimestamp: Long,
    val shouldRestart: Boolean,
  ) : JesterState()

  /**
   * The job has failed
   */
  data class Failed(val failureReason: Throwable) : JesterState()

  /**
   * The job has completed successfully
   */
  object Complete : JesterState()

  /**
   * The job is being restarted
   */
  data class Restarting(val evidenceId: UUID) : JesterState() {
    /**
     * For wee safety, never allow the evidenceId to log
     */
    override fun toString(): String =
      "Restarting(evidenceId=${UrlSanitizer.maskToken(evidenceId.toString())})"
  }
}
