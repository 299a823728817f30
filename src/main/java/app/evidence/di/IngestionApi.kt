package app.evidence.di

import com.tellevel.mobile.evidence_uploader.internal.models.Audit
import com.tellevel.mobile.evidence_uploader.internal.models.Block
import com.tellevel.mobile.evidence_uploader.internal.models.Evidence
import com.tellevel.mobile.evidence_uploader.internal.models.FileData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Interface representing the API for the evidence ingestion service.
 */
interface IngestionApi {

    /**
     * Retrieves the file by using the specified agencyId, evidenceId, and fileId.
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @param fileId The unique identifier of the file.
     * @return A Call object containing the FileData retrieved.
     */
    @GET("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/file/{fileId}")
    fun getFile(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String,
        @Path("fileId") fileId: String
    ): Call<FileData>

    /**
     * Completes the evidence by using the specified agencyId, evidenceId, and evidence.
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @param evidence The evidence details to be completed.
     * @return A Call object containing the completed Evidence.
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/complete-evidence")
    fun completeEvidence(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String,
        @Body evidence: Evidence
    ): Call<Evidence>

    /**
     * Cancels the evidence by using the specified agencyId and evidenceId.
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @return A Call object containing the cancelled Evidence.
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/cancel-evidence")
    fun cancelEvidence(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String
    ): Call<Evidence>

    /**
     * Completes the file by using the specified agencyId, evidenceId, fileId, and fileData
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @param fileId The unique identifier of the file.
     * @param fileData The file details to be completed.
     * @return A Call object containing the completed FileData.
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/file/{fileId}/complete-file")
    fun completeFile(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String,
        @Path("fileId") fileId: String,
        @Body fileData: FileData
    ): Call<FileData>

    /**
     * Attaches the file to the specified evidence using agencyId, evidenceId, and fileData
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @param fileData The file details to be attached.
     * @return A Call object containing the attached FileData.
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/attach-file")
    fun attachFile(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String,
        @Body fileData: FileData
    ): Call<FileData>

    /**
     * Creates a new evidence record using the specified request body.
     *
     * @param agencyId The unique identifier of the agency.
     * @param requestBody The evidence details to be created.
     * @return A Call object containing the created Evidence.
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/create-evidence")
    fun createEvidence(
        @Path("agencyId") agencyId: String,
        @Body requestBody: Evidence
    ): Call<Evidence>

    /**
     * Retrieves the evidence record by using the specified agencyId and evidenceId
     *
     * @param agencyId The unique identifier of the agency.
     *  @param evidenceId The unique identifier of the evidence.
     * @return A Call object containing the retrieved Evidence.
     */
    @GET("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}")
    fun getEvidence(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String
    ): Call<Evidence>

    /**
     * Writes a block of data to a file, identified by the provided IDs and headers,
     * with a requestBody that can be any type of data.
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @param fileId The unique identifier of the file.
     * @param fileBlockHeader The header for the file block.
     * @param requestBody The data to be written.
     * @return A Call object containing the written block
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/file/{fileId}/write-block")
    fun writeBlock(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String,
        @Path("fileId") fileId: String,
        @Header("x-file-block") fileBlockHeader: String,
        @Body requestBody: RequestBody
    ): Call<Block>

    /**
     * Posts audit events for the specified evidence using agencyId, evidenceId, and auditEvents.
     *
     * @param agencyId The unique identifier of the agency.
     * @param evidenceId The unique identifier of the evidence.
     * @param auditEvents The audit events to be posted.
     * @return A Call object containing the posted Audit events.
     */
    @POST("/api/v2/ingestion/agency/{agencyId}/evidence/{evidenceId}/audit-events")
    fun postAuditEvents(
        @Path("agencyId") agencyId: String,
        @Path("evidenceId") evidenceId: String,
        @Body auditEvents: Audit
    ): Call<Audit>
}
