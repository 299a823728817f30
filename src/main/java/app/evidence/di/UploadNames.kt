/*
 * Each extension here forwards to one existing property or to UrlSanitizer.maskToken and adds no
 * logic of its own.
 */
package app.evidence.di

import app.log.redaction.UrlSanitizer
import com.tellevel.mobile.evidence_uploader.internal.JesterState

/**
 * The upload task's members under the other names the task uses.
 */
fun UploadSession.getFileLength(): Long = fileLength

/**
 * A null receiver is passed on unchanged to maskToken.
 */
fun String?.maskToken(): String = UrlSanitizer.maskToken(this)

val JesterState.WritingBlock.index: Int
    get() = blockNumber

val JesterState.Restarting.cancelEvidenceId
    get() = evidenceId

val JesterState.Awaiting.awaitUntilMillis: Long
    get() = minTimestamp

val JesterState.Awaiting.restartOnResume: Boolean
    get() = shouldRestart

val JesterState.Cancelling.cause: Throwable
    get() = exceptionAfterCancel
