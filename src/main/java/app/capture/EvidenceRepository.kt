package app.capture

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.net.Uri
import app.capture.Evidence.MediaType
import com.ixlevik.EvidenceManager
import com.ixlevik.model.provider.EvidenceContract.ImportStatus
import com.ixlevik.sdk.model.GpsMarker
import com.ixlevik.sdk.model.ModelError
import java.io.File
import java.util.UUID
import java.io.IOException
import org.slf4j.LoggerFactory

/**
 * Creates and fetches Evidence records and caches them by content id and by file path.
 */
class EvidenceRepository(private val context: Context) {
  init {
    // Looks up the logger named after this repository; the result is not kept.
    LoggerFactory.getLogger("EvidenceRepository")
  }

  @JvmField
  val contentResolver: ContentResolver
  private val evidenceById = HashMap<Long, Evidence>()
  val evidenceIdByPath = HashMap<String, Long>()

  /**
   * Init blocks and property initializers run in textual order, so contentResolver is set before
   * any method can run.
   */
  init {
    contentResolver = context.contentResolver
  }

  /**
   * The state moves to READY only for a non-empty hash; an empty hash leaves it at COMPUTING_HASH.
   * The path cache is updated only after the save.
   */
  @Throws(IOException::class, ModelError::class)
  fun computeHash(evidence: Evidence, file: File) {
    evidence.setFilePath(file.absolutePath)
    evidence.setReadyState(ImportStatus.COMPUTING_HASH)
    val hash = EvidenceManager.hashFile(file)
    evidence.setFileHash(hash)
    Evidence.LOG.debug("{} evidence with hash", evidence)
    if (!hash.isEmpty()) {
      evidence.setReadyState(ImportStatus.READY)
    }
    // File.length() gives 0 for a missing file.
    evidence.setFileSize(file.length())
    evidence.save(context)
    evidenceIdByPath[file.absolutePath] = evidence.contentId
  }

  /**
   * Insert [Evidence] into the database and also store it in the
   * cache.
   *
   * This call, however, does not do the work on the background thread. If the work
   * is to be run on a background thread it is the responsibility of the calling code to ensure
   * that.
   */
  @Throws(ModelError::class)
  fun insertEvidence(
      type: MediaType,
      title: String,
      filePath: String,
      contentType: String,
      captured: Long?,
      duration: Long?,
      location: GpsMarker.Location?,
      importStatus: Int): Evidence {
    val contentResolver = contentResolver
    val uri: Uri
    // Only audio, video and photo have a content URI; any other type throws ModelError before
    // anything is written.
    if (type === MediaType.AUDIO) {
      uri = Evidence.getContentUri(MediaType.AUDIO)
    } else if (type === MediaType.VIDEO) {
      uri = Evidence.getContentUri(MediaType.VIDEO)
    } else if (type === MediaType.PHOTO) {
      uri = Evidence.getContentUri(MediaType.PHOTO)
    } else {
      throw ModelError(ModelError.ERROR_UNKNOWN, "Evidence type " + type + " has no URI")
    }
    val values = ContentValues()
    values.put("title", title)
    values.put("media_location", filePath)
    values.put("file_content_type", contentType)
    // Location, capture time and duration are optional; absent values leave their columns unset.
    if (location != null) {
      values.put("latitude", location.latitude)
      values.put("longitude", location.longitude)
    }

    if (captured != null) {
      values.put("captured", captured)
    }
    if (duration != null) {
      values.put("duration", duration)
    }

    // An import status of 2 marks an imported file
    values.put("imported", if (importStatus == 2) 1 else 0)
    // Any status other than 2 gives SAVING and imported 0.
    values.put(
        "ready_state",
        if (importStatus == 2) "IMPORTING" else "SAVING")
    // A new random key per insert, so inserting the same file twice makes two records.
    values.put("unique_key", UUID.randomUUID().toString())
    val newEvidenceUri = contentResolver.insert(uri, values)
    if (newEvidenceUri != null) {
      // The new row id is the last URI path segment. Only evidenceById is filled here; the path
      // map is filled by computeHash or getEvidence.
      val inserted = Evidence.findById(contentResolver, newEvidenceUri.getLastPathSegment()!!.toLong())
      if (inserted != null) {
        evidenceById[inserted.contentId] = inserted
        return inserted
      } else {
        val error =
            ModelError(RuntimeException("Failed to read back the record after inserting it into db"))
        Evidence.LOG.error(error.message, error)
        throw error
      }
    } else {
      val error =
          ModelError(RuntimeException("After inserting evidence into the db, a URI was not returned"))
      Evidence.LOG.error(error.message, error)
      throw error
    }
  }

  /**
   * Calling this method with 'forced' set to true will bypass the cache and always perform
   * a fresh query.
   */
  fun getEvidence(
      contentId: Long,
      forced: Boolean): Evidence? {
    // A cache miss or a forced read queries the provider. A null result is not cached, so the next
    // call queries again.
    var item: Evidence? = if (forced) null else evidenceById[contentId]
    if (item == null) {
      item = Evidence.findById(contentResolver, contentId)
      if (item != null) {
        val absolutePath = item.getFile().absolutePath
        if (absolutePath != null) {
          evidenceIdByPath[absolutePath] = contentId
        }
        evidenceById[contentId] = item
      }
    }
    return item
  }

  /**
   * Save the newly created/changed evidence and put it into the cache
   * directly.
   */
  @Throws(ModelError::class)
  fun cacheEvidence(evidence: Evidence) {
    // Saved before caching, so if save throws the cache is unchanged. The path map is not touched.
    evidence.save(context)
    evidenceById[evidence.contentId] = evidence
  }
}
