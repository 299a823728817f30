/*
 * Runs one evidence upload as a queue-driven state machine on a scheduler. Each queued JesterState
 * is popped by a UiActionRunnable, published to the UploadListener and dispatched to a handler
 * that makes blocking EvidenceClient calls and queues the next state. The usual path is
 * CreatingEvidence, FetchingState, AttachingFile, one WritingBlock per block, CompletingFile,
 * CompletingEvidence and Complete, and FetchingState asks the server how far an earlier attempt
 * got so the upload resumes there. Exceptions from a handler reach handleError, which either
 * queues an Awaiting state timed by a backoff or fails the upload. Complete, Cancelled and Failed
 * end in quit(), which shuts the scheduler down, and the mutable UploadSession is shared with the
 * connectivity callback and the progress listener.
 */
package app.evidence.di

import com.tellevel.mobile.evidence_uploader.internal.JesterState
import com.tellevel.mobile.evidence_uploader.internal.UploadErrorType
import com.tellevel.mobile.evidence_uploader.internal.models.Category
import com.tellevel.mobile.evidence_uploader.internal.models.Evidence
import com.tellevel.mobile.evidence_uploader.internal.models.EvidenceMetadata
import com.tellevel.mobile.evidence_uploader.internal.models.ExternalIdentifier
import com.tellevel.mobile.evidence_uploader.internal.models.ExternalReferences
import com.tellevel.mobile.evidence_uploader.internal.models.FileData
import com.tellevel.mobile.evidence_uploader.internal.models.Gps
import com.tellevel.mobile.evidence_uploader.internal.models.GpsTag
import com.tellevel.mobile.evidence_uploader.internal.models.IngestEvidenceDetails
import com.tellevel.mobile.evidence_uploader.internal.models.IngestStatus
import evidence.mapping.EvidenceMapper
import backoff.BackoffRegistry
import connectivity.NetworkConnectivity
import jester.JesterException
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import retrofit2.Call
import retrofit2.Response
import scheduling.Scheduler
import scheduling.Sleeper
import upload.ApiErrorException
import upload.ApiException
import upload.ErrorClassifier
import upload.EvidenceManifest
import upload.FileHash
import upload.HashType
import upload.PreferenceStore
import upload.UploadException
import java.io.FileNotFoundException
import java.io.IOException
import java.util.UUID
import java.util.concurrent.CancellationException
import kotlin.math.ceil

/**
 * Drives an evidence upload through its states: create the evidence, attach the file, write its blocks,
 * complete the file and complete the evidence.
 */
class UploadHandler(
    private val jesterV2Service: EvidenceClient,
    details: UploadDetails,
    private val stateStore: UploadListener,
    private val connectivity: NetworkConnectivity,
    private val errorBodyParser: ErrorBodyParser,
    private val fileHasher: FileHasher,
    private val blockHasher: BlockHasher,
    private val hashType: HashType,
    private val backoffRegistry: BackoffRegistry,
    private val scheduler: Scheduler,
    private val sleeper: Sleeper,
    private val maxRetries: Int,
    private val manifestValidator: PreferenceStore
) : UploadTask {

    /**
     * The default of 5242880 bytes is 5 × 1024 × 1024; a resumed upload may replace
     * state.blockSize with the size of the first block the server already received.
     */
    companion object {
        /**
         * Default block size in bytes
         */
        const val CONTENT_RANGE_DEFAULT = 5242880L
    }

    @JvmField val log: Logger = LoggerFactory.getLogger("UploadHandler")

    /**
     * Set by the first effective cancel(); while it is true, handleError ignores errors and later
     * cancel calls are dropped.
     */
    @Volatile
    @JvmField var cancelling = false

    /**
     * Set only after the complete-evidence request returned a body, just before Complete is
     * queued.
     */
    @Volatile
    @JvmField var evidenceCompleted = false

    /**
     * Name of the most recent makeRequest call; handleUiAction passes it to handleError as the
     * backoff key for whatever exception a handler throws.
     */
    @JvmField var lastRequestName: String? = null

    /**
     * The call currently executing in makeRequest, kept so that cancel() on another thread can
     * abort it; null between requests.
     */
    @Volatile
    private var activeRequest: Call<*>? = null

    /**
     * Deadline set by await(); the connectivity listener only resumes early once the clock has
     * passed it.
     */
    private var awaitUntilMillis = 0L

    /**
     * Counts restart() calls for the life of this handler and is never reset, so maxRetries bounds
     * restarts across all attempts.
     */
    private var restartCount = 0

    /**
     * When true, the resume after an await restarts the evidence instead of fetching its state; it
     * comes from the Awaiting state's restartOnResume.
     */
    private var restartOnResume = false

    private val connectivityListener = object : NetworkConnectivity.ConnectivityChangeListener {
        override fun onConnectivityChanged() {
            /* Resumes an awaiting upload once there is a connection again and the await time has passed. */
            log.debug("handleConnectivityChange() connected: {} alive: {}", connectivity.isInternetConnected(), isAlive)

            // Only an Awaiting upload is resumed here, and only when the handler is alive, a
            // connection exists and the backoff deadline has passed; in any other case the
            // scheduled AwaitRunnable still resumes it later.
            if (isAlive && state.uploadState is JesterState.Awaiting && connectivity.isInternetConnected() && System.currentTimeMillis() >= awaitUntilMillis) {
                // Dropping the scheduled AwaitRunnable keeps it from resuming a second time after
                // this resume.
                scheduler.cancelPending()
                resume()
            }

            if (!isAlive) {
                log.error("shouldn't be registered to get connectivity changes")
            }
        }
    }

    /**
     * Shared by every handler, the progress listener and the connectivity callback; publishState
     * hands listeners copies built from it. It starts with no file id, zero progress and the
     * default block size, and keeps any evidence id given in the details so that resume() fetches
     * that evidence's state instead of creating new evidence.
     */
    @JvmField val state = UploadSession(
        agency = details.agency,
        userId = details.userId,
        evidenceManifest = details.evidence,
        evidenceId = details.evidenceId,
        fileId = null,
        active = false,
        uploadState = JesterState.Uninitialized,
        bytesUploaded = 0L,
        blocksUploaded = 0,
        totalBlocksNeeded = 0,
        blockSize = CONTENT_RANGE_DEFAULT,
        lastPercent = 0,
        error = null
    )

    /**
     * Time of the last progress publish, used to limit publishing to at most one every 500 ms.
     */
    private var lastProgressTime = System.currentTimeMillis() // ms

    /**
     * One key per file path, so every retry for the same file shares the same backoff in the
     * registry; quit() removes it.
     */
    private val backoffKey: String = "JesterUploadHandler_${state.evidenceManifest.file.absolutePath}"

    /**
     * This backoff is shared across all requests for this file, used for network errors and
     * for requests which have no request-specific backoff
     */
    private val backoff = backoffRegistry.backoffFor(backoffKey)

    /**
     * Passed to writeBlock; each call adds byteCount to bytesUploaded. For example, 2621440 of
     * 5242880 bytes gives 50 percent, and state is only published when that percent rose and more
     * than 500 ms passed since the last publish.
     */
    private val progressListener = { byteCount: Long ->
        state.bytesUploaded += byteCount
        val newPercent = when (state.uploadState) {
            is JesterState.Failed -> 0.0
            is JesterState.Complete -> 100.0
            else -> 100.0 * (state.bytesUploaded.toDouble() / state.getFileLength())
        }.toInt()
        if (newPercent > state.lastPercent) {
            // lastPercent advances even when the publish below is skipped, so the next publish
            // carries whatever percent is current by then.
            state.lastPercent = newPercent
            val now = System.currentTimeMillis()

            if (now - lastProgressTime > 500) {
                log.debug("upload percent now ${newPercent} bytes:${state.bytesUploaded}:${state.getFileLength()}")
                lastProgressTime = System.currentTimeMillis()
                publishState(state)
            }
        }
    }

    /**
     * FIFO of states waiting to run; queueNextState appends under its lock and each
     * UiActionRunnable removes the head, so one runnable is scheduled per queued state.
     */
    @JvmField val stateQueue = mutableListOf<JesterState>()

    init {
        // Registered as soon as the handler is built; quit() is the only place it is unregistered.
        connectivity.registerListener(connectivityListener)
    }

    private val awaitRunnable: Runnable = AwaitRunnable()

    /**
     * A single instance used by cancel(); cancelUpload checks the cause's type to end in Cancelled
     * rather than Failed.
     */
    val cancellationException by lazy { CancellationException("upload cancelled") }

    override val isActive get() = state.active

    override fun getCurrentSession() = state

    /**
     * Only the first cancel on a live handler acts. It drops any scheduled await, wakes a backoff
     * sleep, aborts the running request unless the evidence is being completed, and queues
     * Cancelling behind any states already queued, with shouldRestart deciding whether the server
     * evidence is cancelled too.
     */
    override fun cancel(shouldRestart: Boolean) {
        log.info("cancel({})", shouldRestart)
        if (!isAlive) {
            log.warn("handler not alive to cancel")
        } else if (cancelling || quitting) {
            // prevent duplicate cancel signals
            log.warn("executorQuitting: ${quitting} or cancelling: ${cancelling}")
        } else {
            cancelling = true
            scheduler.cancelPending()

            // A makeRequest backoff sleep on the handler thread would otherwise hold up the queued
            // Cancelling state until it ran out.
            sleeper.wake()

            // a running complete-evidence request is not interrupted
            if (state.uploadState != JesterState.CompletingEvidence) {
                activeRequest?.cancel()
            }

            queueNextState(JesterState.Cancelling(shouldRestart, state.evidenceId, cancellationException))
        }
    }

    /**
     * Schedules AwaitRunnable for the time left until untilMillis, clamped at zero so a past
     * deadline runs at once; a deadline 3000 ms ahead schedules a 3000 ms delay.
     */
    fun await(untilMillis: Long, restart: Boolean) {
        awaitUntilMillis = untilMillis
        restartOnResume = restart
        val delay = (untilMillis - System.currentTimeMillis()).coerceAtLeast(0L)
        log.info("await() $delay ms")
        scheduler.schedule(delay, awaitRunnable)
    }

    // clears the session's evidence and file state, cancels the evidence on the server and starts over
    fun cancelEvidenceForRestart(evidenceId: UUID) {
        log.debug("cancelEvidenceForRestart() evidenceId: {}", evidenceId.toString().maskToken())
        log.info("resetSessionEvidenceState()")
        // Progress is cleared before the server call, so the new evidence starts from block zero
        // even if the cancel request fails.
        state.evidenceId = null
        state.fileId = null
        state.bytesUploaded = 0L
        state.blocksUploaded = 0
        state.totalBlocksNeeded = 0

        // A failed cancel only affects the old evidence, so a JesterException is logged and the
        // upload still goes on to create new evidence; other exceptions reach handleError.
        try {
            makeRequest(jesterV2Service.cancelEvidence(evidenceId), "cancel_evidence")
        } catch (jesterException: JesterException) {
            log.error("** JESTER_ERROR ** : ${jesterException.message}", jesterException)
        }
        queueNextState(JesterState.CreatingEvidence)
    }

    /**
     * Runs the Cancelling state. With shouldRestart the evidence is cancelled on the server and an
     * IOException from that is only logged. The cause picks the end state: the cancel() exception
     * gives Cancelled, a failure cause from handleFailure gives Failed, and handleUiAction calls
     * quit() for both.
     */
    fun cancelUpload(cancelling: JesterState.Cancelling) {
        log.debug("cancelUpload() sendCancellationToServer: {}", cancelling.shouldRestart)
        state.error = cancelling.cause
        if (cancelling.shouldRestart) {
            cancelling.evidenceId?.let {
                try {
                    jesterV2Service.cancelEvidence(it).execute()
                } catch (ioe: IOException) {
                    log.warn("failed to cancel upload for evidence ${it.toString().maskToken()}", ioe)
                }
            }
        }
        when (cancelling.cause) {
            is CancellationException -> queueNextState(JesterState.Cancelled)
            else -> {
                queueNextState(JesterState.Failed(cancelling.cause))
            }
        }
    }

    /*
     * throw exception when the upload file does not exist
     */
    private fun checkFileExists() {
        if (!state.evidenceManifest.file.exists()) {
            throw FileNotFoundException("missing upload file")
        }
    }

    /**
     * Sends the full metadata that createEvidence left out, such as categories, title,
     * description, external id and gps; it runs after completeFile, or straight after a fetch when
     * the server reports the evidence ingest as completed.
     */
    fun completeEvidence() {
        log.debug("completeEvidence()")
        val evidenceId = requireNotNull(state.evidenceId)
        val manifest: EvidenceManifest = state.evidenceManifest
        val details = IngestEvidenceDetails(manifest.details)
        val metadata = manifest.metadata

        val evidenceMetadataRelationships = EvidenceMapper.toMetadataRelationships(metadata)

        val externalReferences: ExternalReferences? = metadata.externalId?.let {
            ExternalReferences(ExternalIdentifier(it))
        }

        // the list of locations is only sent along with a single gps tag
        val gpsLocation = metadata.gps
        // For example, gps set with three gpsLocations sends one tag plus three location tags,
        // while a null gps sends no location data even when gpsLocations is set.
        val gpsTag: GpsTag?
        val gpsLocations: List<GpsTag>?
        if (gpsLocation != null) {
            gpsTag = EvidenceMapper.toGpsTag(gpsLocation)
            gpsLocations = metadata.gpsLocations?.map { EvidenceMapper.toGpsTag(it) }
        } else {
            gpsTag = null
            gpsLocations = null
        }
        val gps = if (gpsTag == null && gpsLocations == null) null else Gps(gpsTag, gpsLocations)

        val evidenceMetadata = EvidenceMetadata(
            relationships = evidenceMetadataRelationships,
            categories = metadata.categories.map { Category(it, null) },
            title = metadata.title,
            description = metadata.description,
            references = externalReferences,
            gps = gps
        )
        val evidence = Evidence(evidenceId, details, evidenceMetadata)
        makeRequest(jesterV2Service.completeEvidence(evidence), "complete_evidence")

        evidenceCompleted = true
        queueNextState(JesterState.Complete)
    }

    /**
     * Needs the file id from attachFile or from a resumed fetch; the file data carries the cached
     * whole-file hash, so it matches what attachFile sent.
     */
    fun completeFile() {
        log.debug("completeFile()")
        val fileId = requireNotNull(state.fileId)
        val evidenceId = requireNotNull(state.evidenceId)
        makeRequest(
            jesterV2Service.completeFile(evidenceId, fileId, FileData.fromParams(state.evidenceManifest, getFileHash())),
            "complete_file"
        )
        queueNextState(JesterState.CompletingEvidence)
    }

    /**
     * Adds the blocks needed for the unsent bytes to those already received. For example, a
     * 12582912-byte file with one 5242880-byte block received gives 1 + ceil(7340032 / 5242880) =
     * 1 + 2 = 3.
     */
    private fun calculateTotalBlocks(blocks: Int, bytes: Long): Int {
        val remaining = state.getFileLength() - bytes
        return blocks + ceil(remaining.toDouble() / state.blockSize).toInt()
    }

    /**
     * Creates the evidence on the server with only ingestion details and relationships, stores its
     * id, then queues FetchingState, which picks the next step from the server's view of the new
     * evidence.
     */
    fun createEvidence() {
        log.debug("createEvidence()")

        checkFileExists()
        val manifest = state.evidenceManifest

        val details = IngestEvidenceDetails(manifest.details)
        // only the relationships are sent when the evidence is created
        val metadata = EvidenceMetadata(relationships = EvidenceMapper.toMetadataRelationships(manifest.metadata)
        )

        val createdEvidence = makeRequest(jesterV2Service.createEvidence(
            Evidence(
                ingestion = details,
                metadata = metadata
            )), "create_evidence")
        // A response without an id throws here, and like any handler exception it is passed to
        // handleError.
        state.evidenceId = requireNotNull(createdEvidence.id) { "evidence id must not be null after createEvidence()" }
        queueNextState(JesterState.FetchingState)
    }

    /**
     * Maps the server's ingest status to a step: cancelled creates new evidence; expired, unknown
     * or not started restart, which cancels the old evidence first; completed goes to completing
     * the evidence. Any other status looks at the first attached file and either attaches one,
     * restarts, or rebuilds block progress from the blocks the server received and resumes
     * writing.
     */
    fun getEvidenceAndResume() {
        // ask the server what it knows about this evidence id
        log.debug("getEvidenceAndResume()")

        val currentEvidenceId = state.evidenceId
        if (currentEvidenceId == null) {
            log.warn("evidence id is null, cannot resume")
            resumeAtState(JesterState.CreatingEvidence)
            return
        }

        val uploadedEvidence = makeRequest(jesterV2Service.getEvidence(currentEvidenceId), "get_evidence")

        // A missing status is treated as unknownstatus, which leads to a restart.
        val ingestStatus = uploadedEvidence.ingestion.status ?: IngestStatus.unknownstatus
        log.info(
            "resumeFromEvidenceLookup() evidenceId: {} ingestStatus: {}", uploadedEvidence.id?.toString().maskToken(),
            ingestStatus
        )
        val evidenceId = requireNotNull(uploadedEvidence.id)
        // based on the evidence ingest status, what state to resume at
        when (ingestStatus) {
            IngestStatus.cancelled -> {
                log.info("evidence was cancelled so resuming at created state")
                resumeAtState(JesterState.CreatingEvidence)
            }
            IngestStatus.expired,
            IngestStatus.unknownstatus,
            IngestStatus.notstarted -> {
                log.info("restarting upload because evidence.ingest state=${ingestStatus}")
                state.evidenceId = null // have to clear to call restart
                restart(evidenceId)
            }
            IngestStatus.completed -> {
                resumeAtState(JesterState.CompletingEvidence)
            }
            else -> {
                val firstFileFromEvidence = uploadedEvidence.ingestion.relationships?.attachedFiles?.firstOrNull()
                if (firstFileFromEvidence == null) {
                    resumeAtState(JesterState.AttachingFile)
                } else {
                    val fileData = makeRequest(jesterV2Service.getFile(evidenceId, firstFileFromEvidence.id), "get_file")
                    log.info("handleResumeOfFile()")

                    if (fileData.ingestion == null) {
                        log.info("fileData.ingestion==null")
                        // Without file ingest data the received blocks cannot be known, so the
                        // evidence is restarted.
                        restart(evidenceId)
                        return
                    }

                    when (fileData.ingestion.status) {
                        null,
                        IngestStatus.cancelled,
                        IngestStatus.expired,
                        IngestStatus.unknownstatus,
                        IngestStatus.notstarted -> {
                            log.info("restarting because ingest file state is ${fileData.ingestion.status}")
                            restart(evidenceId)
                        }
                        else -> {
                            // set uploaded bytes from received blocks and resume.
                            if (fileData.size != state.getFileLength()) {
                                // UploadException is not an ApiException, so handleFailure queues
                                // Failed and the server evidence is left as it is.
                                handleFailure(UploadException("Size mismatch between ingestion file and actual file"))
                                return
                            }
                            state.fileId = fileData.id

                            var byteCount = 0L
                            var blockCount = 0

                            // Example: received blocks of 5242880, 5242880 and 1000 bytes. When
                            // the second block is reached, byteCount holds the first block's
                            // 5242880, and blockSize takes that value if it differs; the loop ends
                            // with 3 blocks and 10486760 bytes.
                            fileData.ingestion.relationships?.receivedBlocks?.forEach { block ->
                                if (blockCount == 1 && byteCount != state.blockSize) {
                                    // the first received block's size is the block size the upload was started with
                                    log.info("changing block size from ${state.blockSize} to $byteCount")
                                    state.blockSize = byteCount
                                }

                                byteCount += block.size

                                blockCount++
                            }

                            state.bytesUploaded = byteCount
                            // The total uses the block size just taken from the server, so the
                            // remaining bytes are split the same way the earlier attempt split
                            // them.
                            state.totalBlocksNeeded = calculateTotalBlocks(blockCount, byteCount)
                            state.blocksUploaded = blockCount

                            log.debug(
                                "resuming upload, previously uploaded blocks: {} bytes uploaded: {} " +
                                        "totalBlocksNeeded: {}",
                                blockCount, byteCount, state.totalBlocksNeeded
                            )
                            // The index equals the received block count, so writing continues at
                            // the first block index past those counted.
                            resumeAtState(JesterState.WritingBlock(blockCount))
                        }
                    }
                }
            }
        }
    }

    /**
     * A parsed error body gives an ApiErrorException carrying the server's error code and reasons;
     * with no body, or one the parser returns null for, only the HTTP code and message are kept.
     */
    private fun <T> toRequestError(response: Response<T>): Throwable {
        val code = response.code()
        val errorResponse = response.errorBody()?.let { errorBodyParser.parse(it) }

        var error: ApiException? = null
        errorResponse?.let {
            log.warn("error code ${it.code}")
            error = ApiErrorException(
                code, response.message(), errorResponse.code,
                errorResponse.reasons
            )
        }

        return error ?: ApiException(code, response.message())
    }

    /**
     * The hash is only computed when the manifest has none and is then stored on it, so attachFile
     * and completeFile send the same value without hashing the file again.
     */
    private fun getFileHash(): FileHash {
        return state.evidenceManifest.fileHash ?: fileHasher.hash(state.evidenceManifest.file, hashType)
            .also { state.evidenceManifest.fileHash = it }
    }

    /**
     * Ignored once cancelling or quitting, so an aborted request does not schedule a retry.
     * Otherwise a retriable error records a failure on a backoff and queues Awaiting, until that
     * backoff's failure count passes maxRetries; with maxRetries 3, a failure that brings the
     * count to 4 ends the upload through handleFailure. Errors that are not retried go straight to
     * handleFailure.
     */
    fun handleError(error: Throwable, key: String?) {
        if (cancelling || quitting) {
            log.info("handleError while cancelling/quitting so ignore the error")
        } else {
            log.debug("handleError {} message: {}", key, error.message)
            state.error = error

            val isNetworkError = ErrorClassifier.isNetworkError(error)

            fun fail() = handleFailure(error)

            // api error category 1 is retried, other api errors are not
            val retriable = when (error) {
                is ApiException -> error.category == 1
                else -> ErrorClassifier.isServerError(error) || isNetworkError
            }

            // api error category 2 is retried and restarts the evidence on resume
            val restartAfterAwait = error is ApiException && error.category == 2

            // A category 2 error is awaited even though it is not counted as retriable, and it
            // sets restartOnResume on the Awaiting state.
            if (retriable || restartAfterAwait) {
                // Network errors use the file's shared backoff; other errors use the backoff of
                // the request that failed, and fall back to the shared one when no request name is
                // set.
                val retryBackoff = when {
                    isNetworkError -> backoff
                    key == null -> null
                    else -> backoffRegistry.backoffFor(key)
                } ?: let {
                    log.error("no backoff key set, use general backoff to prevent rapid retries")
                    backoff
                }
                retryBackoff.recordFailure()
                // This value becomes the Awaiting deadline, which await() turns into a delay by
                // subtracting the current time.
                val awaitUntilMillis = retryBackoff.currentDelay

                if (retryBackoff.failures.get() > maxRetries) {
                    fail()
                } else {
                    queueNextState(
                        JesterState.Awaiting(
                            when {
                                isNetworkError -> UploadErrorType.INTERNET_DISCONNECTED
                                ErrorClassifier.isServerError(error) -> UploadErrorType.SERVER_ERROR
                                !connectivity.isInternetConnected() -> UploadErrorType.INTERNET_DISCONNECTED
                                else -> UploadErrorType.UNEXPECTED_RESPONSE
                            }, awaitUntilMillis, restartAfterAwait
                        )
                    )
                }
            } else {
                fail()
            }
        }
    }

    /**
     * The file id is always cleared, so the next upload attempt attaches a new file. Only
     * ApiException categories 2 and 3 with a known evidence id go through Cancelling, which
     * cancels that evidence on the server and then fails; every other error fails directly.
     */
    private fun handleFailure(error: Throwable) {
        log.error("handleFailure()", error)
        state.error = error
        state.fileId = null
        val evidenceId = state.evidenceId
        fun evidenceCanBeRestarted(): Boolean {
            // api error categories 2 and 3 require the evidence to be cancelled on the server
            return error is ApiException && (error.category == 2 || error.category == 3)
        }
        if (evidenceCanBeRestarted() && evidenceId != null) {
            state.evidenceId = null
            queueNextState(JesterState.Cancelling(true, evidenceId, error))
        } else {
            queueNextState(JesterState.Failed(error))
        }
    }

    /**
     * Liveness belongs to the scheduler, so once quit() shuts it down no state can be queued or
     * run.
     */
    private val isAlive get() = scheduler.isAlive

    /**
     * Make a network request
     */
    private fun <T> makeRequest(request: Call<T>, requestName: String): T {
        // Set before anything can throw, so an error is matched to this request's backoff.
        lastRequestName = requestName
        log.debug("makeRequest: {}", requestName)
        try {
            // Each request name has its own backoff; any delay it reports is slept on this thread
            // before the call is sent.
            val requestBackoff = backoffRegistry.backoffFor(requestName)

            requestBackoff.delayMillis().let { delay ->
                if (delay > 0) {
                    log.info("backoff request $requestName for ${delay / 1000.0}s")
                    sleeper.sleep(delay)
                }
            }

            // Published before the blocking execute() so that cancel() on another thread can abort
            // this call.
            activeRequest = request
            val response = request.execute()
            activeRequest = null
            if (response.isSuccessful) {
                // Success resets both this request's backoff and the file's shared backoff; a
                // successful response with no body becomes an IOException instead.
                response.body()?.also {
                    // request succeeded, reset the backoffs
                    requestBackoff.reset()
                    backoff.reset()
                } ?: throw IOException("null response body")

                return response.body()!!
            } else {
                // Thrown to the state's handler, which lets it reach handleError through
                // handleUiAction.
                throw toRequestError(response)
            }
        } finally {
            // Cleared in finally, so an exception from execute() does not leave a finished call
            // for cancel() to abort.
            activeRequest = null
        }
    }

    /**
     * Dropped after quit() or once the scheduler is dead; otherwise the state is appended and one
     * UiActionRunnable is scheduled to run it, so states run in the order they were queued.
     */
    private fun queueNextState(nextState: JesterState) {
        log.debug("queueNextState: {}", nextState)
        if (!isAlive || quitting) {
            log.info("cannot queue next state since uploader is not alive")
        } else {
            synchronized(stateQueue) {
                stateQueue.add(nextState)
            }
            scheduler.execute(UiActionRunnable())
        }
    }

    /**
     * Start managing the upload
     */
    override fun start() {
        log.info("start()")
        // Starting on a dead scheduler throws because no state could run; otherwise the session is
        // marked active and resume() picks the first state.
        if (!isAlive) {
            throw IllegalStateException("UploadHandler thread is not alive, must create a new UploadHandler to initiate an upload")
        }
        state.active = true
        resume()
    }

    @Volatile
    @JvmField var quitting = false

    /**
     * Acts only on the first call while alive. It unregisters the connectivity listener, shuts the
     * scheduler down and removes this file's shared backoff, so a new handler for the same file
     * starts without earlier failures.
     */
    fun quit() {
        if (isAlive && !quitting) {
            log.warn("quitExecutorService()")
            quitting = true
            state.active = false
            connectivity.unregisterListener(connectivityListener)

            scheduler.shutdown()
            backoffRegistry.backoffs.remove(backoffKey)
        }
    }

    private fun restart(cancelEvidenceId: UUID) {
        val allowedRestarts = maxRetries

        // The count is read before it is incremented; with maxRetries 2, the first two calls queue
        // Restarting and the third fails the upload.
        if (restartCount++ < allowedRestarts) {
            queueNextState(JesterState.Restarting(cancelEvidenceId))
        } else {
            handleFailure(UploadException("retry limit met for upload"))
        }
    }

    /**
     * Clears the previous error; existing evidence is either fetched from the server or restarted,
     * depending on restartOnResume, and without evidence a new one is created.
     */
    private fun resume() {
        log.debug("resume()")
        state.error = null

        state.evidenceId?.let {
            if (restartOnResume) {
                restart(it)
            } else {
                queueNextState(JesterState.FetchingState) // resume where evidence state left off
            }
        } ?: let {
            queueNextState(JesterState.CreatingEvidence) // no evidence or file on server yet
        }
    }

    private fun resumeAtState(nextState: JesterState) {
        // only these states can be resumed at
        if (nextState !is JesterState.CreatingEvidence &&
            nextState !is JesterState.AttachingFile &&
            nextState !is JesterState.WritingBlock &&
            nextState !is JesterState.CompletingFile &&
            nextState !is JesterState.CompletingEvidence
        ) {
            // Like other handler exceptions, this reaches handleError through handleUiAction.
            throw IllegalArgumentException("resumeAtState() to invalid state: $nextState")
        }
        log.info("resumeAtState: ${nextState}")
        queueNextState(nextState)
    }

    /**
     * Listeners get a new UploadSession built from the current field values, so later changes to
     * the shared session are not seen through an object already published.
     */
    fun publishState(uploadSession: UploadSession) {
        UploadSession(
            agency = uploadSession.agency,
            userId = uploadSession.userId,
            evidenceManifest = uploadSession.evidenceManifest,
            evidenceId = uploadSession.evidenceId,
            fileId = uploadSession.fileId,
            active = uploadSession.active,
            uploadState = uploadSession.uploadState,
            bytesUploaded = uploadSession.bytesUploaded,
            blocksUploaded = uploadSession.blocksUploaded,
            totalBlocksNeeded = uploadSession.totalBlocksNeeded,
            blockSize = uploadSession.blockSize,
            lastPercent = uploadSession.lastPercent,
            error = uploadSession.error
        ).also {
            stateStore.onStateChanged(it)
        }
    }

    /**
     * Resets block progress to cover the whole file, for example 3 blocks for a 12582912-byte file
     * at the default size, then attaches the file with its hash and starts writing at block 0.
     */
    fun attachFile() {
        log.debug("attachFile()")
        checkFileExists()

        state.totalBlocksNeeded = calculateTotalBlocks(0, 0)
        state.blocksUploaded = 0
        state.fileId = null

        val data = FileData.fromParams(state.evidenceManifest, getFileHash())
        val evidenceId = state.evidenceId!!
        val fileData = makeRequest(jesterV2Service.attach(
            evidenceId, data), "attach_file")

        state.fileId = fileData.id
        queueNextState(JesterState.WritingBlock(0))
    }

    /**
     * Sends one block and queues the next, or CompletingFile after the last one; it throws when
     * there is no file id, the file is gone or the manifest fails validation, and the throw
     * reaches handleError.
     */
    fun writeBlock(blockIndex: Int) {
        log.debug("writeBlock() " + blockIndex + " of " + state.totalBlocksNeeded)

        val fileId = requireNotNull(state.fileId)
        checkFileExists()

        // check for a pre-upload manifest validation error before the next block is written
        manifestValidator.validate(state.evidenceManifest, connectivity)?.let {
            // Throwing here sends the validation error through handleError the same way as a
            // failed request.
            throw it
        }

        // Reached when a resumed upload already has every block on the server.
        if (state.blocksUploaded == state.totalBlocksNeeded) { // no blocks left to upload
            log.debug("writeBlock called with no additional blocks to upload")
            queueNextState(JesterState.CompletingFile)
        } else {
            val blockSize = state.blockSize
            // zero-indexed block x block size == offset
            val bytesUploaded = blockIndex * blockSize
            // Progress is reset to the block's offset, so a block that is sent again is not
            // counted twice by the progress listener.
            state.bytesUploaded = bytesUploaded

            // the final block only covers the rest of the file
            val length = when {
                // For example, in a 12582912-byte file block 2 starts at 10485760, so its length
                // is 12582912 − 10485760 = 2097152 instead of the full block size.
                bytesUploaded + blockSize <= state.evidenceManifest.file.length() -> blockSize
                else -> state.evidenceManifest.file.length() - bytesUploaded
            }

            val fileBlock = BlockRange(state.evidenceManifest.file, blockIndex, length, bytesUploaded)
            val blockHash = blockHasher.hash(fileBlock, hashType)
            val evidenceId = state.evidenceId!!

            val blockData = makeRequest(
                jesterV2Service.writeBlock(evidenceId, fileId, fileBlock, blockHash, progressListener),
                "write_block"
            )

            // The next index comes from blocksUploaded, not blockIndex; the two agree while blocks
            // are written in order from the resume point.
            state.blocksUploaded++

            if (state.blocksUploaded < state.totalBlocksNeeded) {
                queueNextState(
                    JesterState.WritingBlock(state.blocksUploaded)
                )
            } else {
                queueNextState(JesterState.CompletingFile)
            }
        }
    }

    /**
     * Each instance runs exactly one queued state on the scheduler's thread, so handlers never run
     * at the same time as each other.
     */
    inner class UiActionRunnable : Runnable {

        override fun run() {
            // Taken under the same lock as queueNextState, since states are queued from other
            // threads as well.
            val nextState = synchronized(stateQueue) {
                if (stateQueue.isEmpty()) null else stateQueue.removeAt(0)
            }
            // An empty queue means this runnable has no queued state of its own; it is logged and
            // nothing runs.
            if (nextState == null) {
                log.error("empty state queue for ${state.uploadState}")
            } else {
                handleUiAction(nextState)
            }
        }

        private fun handleUiAction(jesterState: JesterState) {
            if (!isAlive) {
                log.warn("executor not alive, ignoring ui action: $jesterState")
            } else {
                log.info("handleUiAction() action: $jesterState")

                // Only a changed state is published, so listeners are not told twice about an
                // equal state.
                if (jesterState != state.uploadState) {
                    state.uploadState = jesterState
                    publishState(state)
                }

                // Any Throwable from a handler, including from requireNotNull or resumeAtState, is
                // handed to handleError along with the last request name.
                try {
                    when (jesterState) {
                        // Terminal states shut the handler down; after that queueNextState drops
                        // any state.
                        JesterState.Complete,
                        JesterState.Cancelled -> {
                            quit()
                        }
                        is JesterState.Failed -> {
                            quit()
                        }
                        is JesterState.Restarting -> {
                            cancelEvidenceForRestart(jesterState.cancelEvidenceId)
                        }
                        is JesterState.CompletingFile -> {
                            completeFile()
                        }
                        is JesterState.CompletingEvidence -> {
                            completeEvidence()
                        }
                        is JesterState.WritingBlock -> {
                            writeBlock(jesterState.index)
                        }
                        is JesterState.AttachingFile -> {
                            attachFile()
                        }
                        is JesterState.Uninitialized -> {
                            log.error("no resume handlers for upload state uninitialized")
                        }
                        is JesterState.Cancelling -> {
                            cancelUpload(jesterState)
                        }
                        is JesterState.FetchingState -> {
                            getEvidenceAndResume()
                        }
                        is JesterState.CreatingEvidence -> {
                            createEvidence()
                        }
                        is JesterState.Awaiting -> {
                            log.debug("awaiting until ${jesterState.awaitUntilMillis}")
                            // Awaiting only schedules the resume; the connectivity listener may
                            // resume earlier once the deadline has passed.
                            await(jesterState.awaitUntilMillis, jesterState.restartOnResume)
                        }
                        else -> log.warn("dropped an unrecognized state: augment logic for $jesterState in uploader")
                    }
                } catch (error: Throwable) {
                    handleError(error, lastRequestName)
                }
            }
        }
    }

    /**
     * Runs when an await delay ends, unless the handler is quitting; it either restarts the
     * evidence or resumes normally.
     */
    private inner class AwaitRunnable : Runnable {
        override fun run() {
            if (!quitting) {
                if (restartOnResume) {
                    // The flag is cleared first, so later resumes of the restarted upload fetch
                    // state instead of restarting again.
                    restartOnResume = false
                    state.evidenceId?.let { restart(it) }
                } else {
                    resume()
                }
            }
        }
    }
}
