/*
 * Settles one audit post for one evidence item. Success and exhausted retries each end in a single
 * callback.onComplete, and any other failure is handed to the owner's service with a longer delay.
 */
package app.evidence.di

import callbacks.AuditCallback
import com.tellevel.mobile.evidence_uploader.internal.models.Audit
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import upload.ApiException
import java.util.UUID

/**
 * Receives the result of one audit post. A failure is posted again later, up to
 * [AuditUploader.MAX_RETRIES] times; the callback then gets the last error.
 */
class AuditSubscriber(
    private val owner: AuditUploader,
    private val callback: AuditCallback,
    private val retryCount: Int,
    private val evidenceId: UUID,
    private val audit: Audit
) : Callback<Audit> {

    override fun onResponse(call: Call<Audit>, response: Response<Audit>) {
        if (response.isSuccessful) {
            callback.onComplete(null)
        } else {
            // A non-2xx reply becomes an ApiException carrying the HTTP code and message, so it
            // takes the same retry path as a network failure.
            retryOrFail(ApiException(response.code(), response.message()))
        }
    }

    override fun onFailure(call: Call<Audit>, t: Throwable) {
        retryOrFail(t)
    }

    private fun retryOrFail(error: Throwable) {
        // The delay grows linearly with the attempt number. Starting from 0, the delays are 5000,
        // 10000 and 15000 ms. A failure at retryCount 3 reports the error, so one audit gets at
        // most four posts.
        if (retryCount < AuditUploader.MAX_RETRIES) {
            owner.service.schedule(
                AuditUploader.RETRY_DELAY_MILLIS * (retryCount + 1),
                AuditUploadRunnable(owner, evidenceId, audit, callback, retryCount + 1)
            )
        } else {
            callback.onComplete(error)
        }
    }
}
