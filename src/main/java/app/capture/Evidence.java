/*
 * Maps one evidence row of the content provider to a mutable object and writes changes back.
 * fromCursor builds an object from a positioned cursor, caching column indexes in static fields on
 * first use. Setters update a field and stage the matching column in values. save validates the
 * object, adds the sync status, unique key and audit flag, then updates the row and clears the
 * staged set. delete removes the row, the media file, its cached thumbnail and the upload queue
 * entry keyed by the same content id.
 */
package app.capture;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;

import com.ixlevik.R;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.model.provider.EvidenceContract.ImportStatus;
import com.ixlevik.model.provider.EvidenceContract.UploadStatus2;
import com.ixlevik.model.provider.UploadQueueProvider;
import com.ixlevik.sdk.model.GpsMarker;
import com.ixlevik.sdk.model.ModelError;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import app.log.redaction.UrlSanitizer;
import app.sync.SyncStatusMapper;
import app.util.AppUtils;
import app.util.FieldValidator;
import app.util.TimeUtils;
import com.opencsv.CSVReader;
import com.opencsv.CSVWriter;
import lombok.SneakyThrows;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles reads and writes of evidence rows through the evidence content provider.
 */
public class Evidence {
    /**
     * Upper bound on title length, enforced by validate.
     */
    public static final int MAX_LEN_TITLE = 100;

    public static final Logger LOG = LoggerFactory.getLogger(("Evidence"));

    /**
     * Fixed at construction; it picks the content URI used by save and decides whether delete
     * clears a thumbnail.
     */
    public final MediaType mediaType;

    /**
     * A value of -1 means no database row yet; save refuses such objects and delete targets this
     * id.
     */
    public long contentId = -1L;
    public String filePath;
    public String fileHash;
    public String hashType;
    public ImportStatus readyState;
    public String title;
    public String category;
    public String caseId;
    public String serverUploadId;
    public UUID uniqueKey;

    public String externalEvidenceId;
    public int durationSeconds = 0;
    public long fileSize;

    public Date dateUploaded;
    public Date dateCaptured;
    public Date dateAdded;
    public String contentType;

    public UploadStatus2 uploadStatus;
    public int percentComplete;

    /**
     * Columns staged by the setters and save, sent in one update by save and then cleared.
     */
    public final ContentValues values = new ContentValues();
    public int uploadErrorCode;

    public boolean imported;
    public GpsMarker location;
    public boolean auditDeletionMsgSent = false;

    /**
     * Returns null when the cursor is not on a row; otherwise it reads every column of the current
     * row without moving the cursor.
     */
    public static Evidence fromCursor(Cursor cursor) {
        if (cursor.isBeforeFirst() || cursor.isAfterLast()) {
            LOG.warn("fromCursorRow() with invalid cursor; pos: " + cursor.getPosition());
            return null;
        }

        // Index lookup runs once under the lock, with typeIndex as the unset marker, so later
        // cursors are assumed to share the first cursor's column layout. Columns fetched with
        // getColumnIndexOrThrow must exist; the rest become -1 when absent.
        synchronized (lock) {
            if (typeIndex == -1) {
                idIndex = cursor.getColumnIndexOrThrow("_id");
                typeIndex = cursor.getColumnIndex("type");
                caseIdIndex = cursor.getColumnIndex("case_id");
                categoryIndex = cursor.getColumnIndex("category");
                titleIndex = cursor.getColumnIndex("title");
                externalEvidenceIdIndex = cursor.getColumnIndex("external_evidence_id");
                dateAddedIndex = cursor.getColumnIndexOrThrow("date_added");
                capturedIndex = cursor.getColumnIndex("captured");
                fileContentTypeIndex = cursor.getColumnIndex("file_content_type");
                mediaLocationIndex = cursor.getColumnIndex("media_location");
                durationIndex = cursor.getColumnIndex("duration");
                importedIndex = cursor.getColumnIndex("imported");
                dateUploadedIndex = cursor.getColumnIndex("date_uploaded");
                externalSyncStatusIndex = cursor.getColumnIndex("external_sync_status");
                fileHashIndex = cursor.getColumnIndex("file_hash");
                hashTypeIndex = cursor.getColumnIndex("hash_type");
                readyStateIndex = cursor.getColumnIndex("ready_state");
                uploadErrorCodeIndex = cursor.getColumnIndex("upload_error_code");
                latitudeIndex = cursor.getColumnIndex("latitude");
                longitudeIndex = cursor.getColumnIndex("longitude");
                serverUploadIdIndex = cursor.getColumnIndex("server_upload_id");
                uploadStatusIndex = cursor.getColumnIndexOrThrow("upload_status");
                percentCompleteIndex = cursor.getColumnIndexOrThrow("percent_complete");

                fileSizeIndex = cursor.getColumnIndexOrThrow("file_size");
                uniqueKeyIndex = cursor.getColumnIndexOrThrow("unique_key");
                auditDeletionMsgSentIndex = cursor.getColumnIndexOrThrow("audit_deletion_msg_sent");
            }
        }

        final long id = cursor.getLong(idIndex);
        final MediaType type = MediaType.parse(cursor.getString(typeIndex));
        final String caseId = cursor.getString(caseIdIndex);
        final String category = cursor.getString(categoryIndex);
        final String title = cursor.getString(titleIndex);
        final String externalEvidenceId = cursor.getString(externalEvidenceIdIndex);
        final long dateAddedDb = cursor.getLong(dateAddedIndex);
        final long capturedDb = cursor.getLong(capturedIndex);
        final String contentType = cursor.getString(fileContentTypeIndex);
        final String filePath = cursor.getString(mediaLocationIndex);
        final String durationStr = cursor.getString(durationIndex);
        final boolean imported = cursor.getInt(importedIndex) != 0;
        final String dateUploadedStr = cursor.getString(dateUploadedIndex);
        final String externalSyncStatus = cursor.getString(externalSyncStatusIndex);
        final String fileHash = cursor.getString(fileHashIndex);
        final String hashType = cursor.getString(hashTypeIndex);
        final String readyState = cursor.getString(readyStateIndex);
        final int uploadErrorCode = cursor.getInt(uploadErrorCodeIndex);
        final String uploadStatusStr = cursor.getString(uploadStatusIndex);
        final int percentComplete = cursor.getInt(percentCompleteIndex);
        final long fileSize = cursor.getLong(fileSizeIndex);
        final String uniqueKeyStr = cursor.getString(uniqueKeyIndex);
        // Both coordinates must be non-null for a location; otherwise they stay NaN and location
        // is left null.
        Double latitude = Double.NaN;
        Double longitude = Double.NaN;
        if (!cursor.isNull(latitudeIndex) && !cursor.isNull(longitudeIndex)) {
            latitude = cursor.getDouble(latitudeIndex);
            longitude = cursor.getDouble(longitudeIndex);
        }

        // A null duration becomes 0, and a null upload date becomes -1, which leaves dateUploaded
        // null and so isUploaded false.
        int duration = durationStr != null ? Integer.parseInt(durationStr) : 0;
        Long dateUploadedLong = dateUploadedStr != null ? Long.valueOf(dateUploadedStr) : -1;

        final int auditDeletionMsgSent = cursor.getInt(auditDeletionMsgSentIndex);

        Evidence evidence = new Evidence(type);

        // An empty key leaves uniqueKey null. save assigns a random one.
        if (!AppUtils.isEmpty(uniqueKeyStr)) {
            evidence.uniqueKey = UUID.fromString(uniqueKeyStr);
        }

        evidence.title = title;
        evidence.uploadErrorCode = uploadErrorCode;
        evidence.filePath = filePath;
        evidence.dateUploaded = (dateUploadedLong != -1 ? TimeUtils.toDate(dateUploadedLong) : null);

        // A null column gives status 1; if parsing fails, the error is logged and the field keeps
        // its default of 1.
        if (externalSyncStatus == null) {
            evidence.syncStatus = 1;
        } else {
            try {
                evidence.syncStatus = SyncStatusMapper.parseSyncStatus(externalSyncStatus.toUpperCase(Locale.US));
            } catch (Exception ex) {
                LOG.error("error trying to set sync status to evidence, status from db is: " + externalSyncStatus
                        + " msg: " + ex.getMessage(), ex);
            }
        }

        if (!latitude.isNaN() && !longitude.isNaN()) {
            evidence.location = new GpsMarker(new GpsMarker.Location(latitude, longitude));
        }

        evidence.durationSeconds = duration;
        evidence.imported = imported;
        evidence.contentId = id;
        evidence.dateAdded = TimeUtils.toDate(dateAddedDb);
        evidence.dateCaptured = TimeUtils.toDate(capturedDb);
        evidence.externalEvidenceId = externalEvidenceId;
        evidence.serverUploadId = cursor.getString(serverUploadIdIndex);
        evidence.uploadStatus = UploadStatus2.parse(uploadStatusStr);
        evidence.percentComplete = percentComplete;
        evidence.category = category;
        evidence.caseId = caseId;
        evidence.contentType = contentType;
        evidence.fileHash = fileHash;
        evidence.hashType = hashType;
        // Upper-cases with Locale.US so a stored lower-case name matches the ImportStatus
        // constant.
        evidence.readyState = ImportStatus.valueOf(readyState.toUpperCase(Locale.US));
        evidence.fileSize = fileSize;
        // Only the stored value 1 counts as sent.
        evidence.auditDeletionMsgSent = auditDeletionMsgSent == 1;

        return evidence;
    }

    /**
     * Loads the evidence with the given content id, or null if there is none.
     */
    public static Evidence findById(ContentResolver resolver, long id) {
        // The content id is appended to the evidence URI as a path segment, so the query matches
        // at most that row.
        Uri uri = Uri.withAppendedPath(EvidenceContract.CONTENT_URI, "" + id);
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                return fromCursor(cursor);
            }
            LOG.debug("Didn't find evidence with id {}", id);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public enum MediaType {
        PHOTO,
        VIDEO,
        AUDIO,
        OTHER;

        /**
         * Case-insensitive under Locale.US, so "video" gives VIDEO; an unknown name throws from
         * valueOf.
         */
        public static MediaType parse(String s) {
            return MediaType.valueOf(s.toUpperCase(Locale.US));
        }

        public String getLowerCaseName() {
            return this.name().toLowerCase(Locale.US);
        }

        public String getCapitalizedName() {
            // Example: VIDEO gives "video", then "Video".
            final String lower = getLowerCaseName();
            return lower.substring(0, 1).toUpperCase(Locale.US) + lower.substring(1);
        }
    }

    public Evidence(MediaType mediaType) {
        this.mediaType = mediaType;
    }


    //status to be persisted in external_sync_status column
    public int syncStatus = 1;

    /**
     * Deletes the evidence from the DB & removes the evidence file.
     *
     * @return true if this was successful, false otherwise.
     */
    public boolean delete(Context context) {
        // Deletes by content id through the generic evidence URI, whatever the media type.
        Uri uri = Uri.withAppendedPath(EvidenceContract.CONTENT_URI, contentId + "");
        int rows = context.getContentResolver().delete(uri, null, null);
        // More than one row for a single id throws rather than returning false.
        if (rows > 1) {
            throw new RuntimeException("Deleted too many rows with evidence.delete()??");
        }
        // File, thumbnail and queue cleanup run only when exactly one row was removed.
        if (rows == 1) {
            // Delete the file
            if (filePath != null) {
                File f = new File(filePath);
                if (f.exists()) {
                    f.delete();
                } else {
                    LOG.warn("Can't delete file as it doesn't exist");
                }

                // The thumbnail cache is cleared for photos, videos and other media, even when the
                // file itself was missing.
                if (mediaType != MediaType.AUDIO) {
                    ThumbnailUtils.deleteCachedThumbnail(context, f, mediaType);
                }
            }

            // Remove the matching upload queue entry
            ContentResolver contentResolver = context.getContentResolver();
            Logger queueLog = LoggerFactory.getLogger("UploadQueueHelper");
            long id = contentId;
            queueLog.debug("deleteById({})", id);
            // The queue entry is keyed by the same content id as the evidence row.
            int queueRows = contentResolver.delete(Uri.withAppendedPath(UploadQueueProvider.BASE_URI, "" + id), null, null);
            if (queueRows >= 1) {
                LOG.debug("Deleted {} rows from upload queue", queueRows);
            }
        }

        // True only for exactly one deleted row; zero rows means nothing was removed.
        return rows == 1;
    }

    public static Uri getContentUri(MediaType mediaType) {
        // PHOTO and OTHER both map to the photo URI.
        if (mediaType == MediaType.AUDIO) {
            return EvidenceContract.AUDIO_URI;
        } else if (mediaType == MediaType.VIDEO) {
            return EvidenceContract.VIDEO_URI;
        } else {
            return EvidenceContract.PHOTO_URI;
        }
    }

    /**
     * Save changes to DB to all evidence values  that have been set
     * since the evidence was loaded from DB.
     */
    @SneakyThrows
    public void save(Context context) {
        LOG.debug("save");

        try {
            // Validation runs before any column is staged for this save.
            validate(context.getResources());
        } catch (ModelError e) {
            // reset pending values
            caseId = pendingCaseId;
            values.put("case_id", caseId);
            title = pendingTitle;
            values.put("title", title);
            throw e;
        }

        //Normalizing Sync status value to be persisted immediately.
        int status = syncStatus;
        // Only these three values change before mapping: 9 becomes 4, 6 becomes 7 and 0 becomes 9.
        // Any other value, such as the default 1, passes through unchanged.
        if (status == 9) {
            status = 4;
        }
        else if (status == 6) {
            status = 7;
        }
        else if (status == 0) {
            status = 9;
        }

        values.put("external_sync_status", SyncStatusMapper.toExternalSyncStatus(status));

        Uri uri = getContentUri(mediaType);

        // Placed after the sync status is staged, so a failure here leaves that column in values.
        if (contentId < 0) {
            throw new ModelError(ModelError.ERROR_UNKNOWN, "Can't save evidence that isn't in db yet, call insert instead");
        }

        // Rows read with an empty key get a random one here, which is then persisted.
        if (uniqueKey == null) {
            uniqueKey = UUID.randomUUID();
        }
        values.put("unique_key", uniqueKey.toString());

        // Only a true flag is written; a false flag never overwrites a stored 1.
        if (auditDeletionMsgSent) {
            values.put("audit_deletion_msg_sent", 1);
        }

        Uri rowUri = Uri.withAppendedPath(uri, contentId + "");
        // The update goes to the media-type URI with the content id appended, carrying every
        // column staged since the last save.
        int rowcount = context.getContentResolver().update(rowUri, values, null, null);

        // Copy the server upload id to the upload queue entry
        if (serverUploadId != null) {
            ContentResolver contentResolver = context.getContentResolver();
            Logger queueLog = LoggerFactory.getLogger("UploadQueueHelper");
            long id = contentId;
            String uploadId = serverUploadId;
            // The upload id is masked before logging.
            queueLog.debug("setServerUploadId({}, {})", id, UrlSanitizer.maskToken(uploadId));
            ContentValues queueValues = new ContentValues();
            queueValues.put("server_upload_id", uploadId);
            Uri queueUri = Uri.withAppendedPath(UploadQueueProvider.BASE_URI, String.valueOf(id));
            queueLog.debug("calling updateByMediaId with uri {}", queueUri);
            queueLog.debug("setServerUploadId set: {} rows for media id: {}",
                    contentResolver.update(queueUri, queueValues, null, null), id);
        }

        // Staged columns are cleared after the update, whatever row count it returned.
        values.clear();
        // Zero rows and several rows are both logged as an error; neither throws.
        if (rowcount != 1) {
            LOG.error("Updated more than 1 evidence with a call to Evidence#save()", new IllegalStateException("DB update error"));
        }
    }

    ////
    ///
    ///
    //// Getters and setters
    ///
    //
    //

    public long getFileSize() {
        // A stored size of zero or less falls back to the file length on disk, which File.length
        // reports as 0 for a missing file.
        long size = fileSize;
        if (size <= 0) {
            getFile();
            size = getFile().length();
        }

        return size;
    }

    /**
     * Reads the category column as one CSV record, so a stored value of "a","b" gives [a, b]. A
     * null or blank column gives an empty list.
     */
    public ArrayList<String> getCategories() {
        try {
            String cat = this.category;
            ArrayList<String> cats = new ArrayList<>();
            if (cat != null && !cat.trim().isEmpty()) {
                // read the csv list of categories
                final CSVReader csvReader = new CSVReader(new StringReader(cat));
                String[] catsArr = csvReader.readNextSilently();

                // parse the csv into a ArrayList<String> to be returned
                for (String catStr : catsArr) {
                    cats.add(catStr);
                }
            }
            return cats;
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return new ArrayList<String>();
    }

    public void setCategories(ArrayList<String> cats) {
        String catsString = "";
        // An empty list stores an empty string. The change is staged in values until save.
        if (cats.size() > 0) {
            final StringWriter stringWriter = new StringWriter();
            final CSVWriter csvWriter = new CSVWriter(stringWriter);
            try {
                // Every item is quoted, so [a, b] becomes "a","b" plus the writer's line end,
                // which getCategories reads back as the same list.
                csvWriter.writeNext(cats.toArray(new String[]{}), true);
                csvWriter.flush();
            } catch (IOException e) {
            }
            catsString = stringWriter.toString();
        }


        /// save the feeder csv string
        category = catsString;
        values.put("category", category);
    }

    /**
     * This setter and the three below also stage their column, so the change reaches the database
     * on the next save.
     */
    public void setFilePath(String path) {
        values.put("media_location", path);
        filePath = path;
    }

    public void setFileHash(String hash) {
        values.put("file_hash", hash);
        fileHash = hash;
    }

    public void setFileSize(long size) {
        values.put("file_size", size);
        fileSize = size;
    }

    public void setReadyState(ImportStatus state) {
        // The enum name is stored, matching the upper-cased lookup in fromCursor.
        values.put("ready_state", state.name());
        readyState = state;
    }

    public File getFile() {
        return new File(filePath);
    }

    /**
     * An uploaded item is never pending. A READY item always is, and an item with an import or
     * save error is pending only while its file still exists. Any other state gives false.
     */
    public boolean isPendingUpload() {

        //If the upload is complete, no more action is nor required
        if (isUploaded()) {
            return false;
        }

        if (readyState == ImportStatus.READY) {
            return true;
        }
        if (readyState == ImportStatus.IMPORT_OR_SAVE_ERROR) {
            return getFile().exists();
        }

        return false;
    }

    public boolean isUploaded() {
        return dateUploaded != null;
    }

    /**
     * Cursor column indexes, resolved once from the first cursor.
     */
    public static int idIndex;
    /**
     * Starts at -1 so fromCursor knows that the indexes below are unset.
     */
    public static int typeIndex = -1;
    public static int caseIdIndex;
    public static int categoryIndex;
    public static int titleIndex;
    public static int externalEvidenceIdIndex;
    public static int dateAddedIndex;
    public static int capturedIndex;
    public static int fileContentTypeIndex;
    public static int mediaLocationIndex;
    public static int durationIndex;
    public static int importedIndex;
    public static int dateUploadedIndex;
    public static int externalSyncStatusIndex;
    public static int fileHashIndex;
    public static int hashTypeIndex;
    public static int readyStateIndex;
    public static int uploadErrorCodeIndex;
    public static int latitudeIndex;
    public static int longitudeIndex;
    public static int serverUploadIdIndex;
    public static int uploadStatusIndex;
    public static int percentCompleteIndex;
    public static int fileSizeIndex;
    public static int uniqueKeyIndex;
    public static int auditDeletionMsgSentIndex;
    /**
     * Guards the one-time setup of the index fields above.
     */
    public static Object lock = new Object();

    /**
     * save restores these two into title and caseId when validation fails.
     */
    public String pendingTitle;
    public String pendingCaseId;

    /**
     * Validates the evidence.
     *
     * @param resources the Android Resources needed for the error messages.
     * @throws ModelError when any properties of the evidence aren't valid in the SDK.
     */
    public void validate(final Resources resources) throws ModelError {

        new ArrayList<>();

        String title = this.title;


        // Validate that the title doesn't contain invalid characters
        final Pattern emailPattern = FieldValidator.emailPattern;
        // A null or empty title is not checked.
        if (title != null && title.length() > 0) {
            // A title over 100 characters fails for length before its characters are checked.
            if (title.length() > Evidence.MAX_LEN_TITLE) {
                throw ModelError.lengthTooLong(resources, Evidence.MAX_LEN_TITLE, resources.getString(R.string.title_tc));
            } else if (title.matches(".*[\"<>\\?\\*\\|:\\\\].*")) {
                String msg = resources.getString(R.string.error_invalid_chars_not_allowed, resources.getString(R.string.title_tc), "> < ? * | \\ : and \"");
                throw new ModelError(ModelError.ERROR_INVALID_CHARS, msg);
            }
        }

        //Validate case id
        String caseId = this.caseId;
        // The case id is checked with a null regex here, unlike CaptureConfigValidator, which
        // passes the config's regex.
        FieldValidator.validateCaseId(resources, caseId, null);
    }

    @Override
    public String toString() {
        if (filePath != null) {
            getFile();
        }
        String uploadId = this.serverUploadId;
        String eveId = this.externalEvidenceId;
        String path = this.filePath;

        // Both ids are masked. The length comes from getFileSize when a path is set, so it may
        // read the file on disk; otherwise the stored fileSize is shown.
        return " contentId: " + contentId + ", type: " + mediaType +
                "\n\tuploadId: " + UrlSanitizer.maskToken(uploadId) + "\n\tev-id: " + UrlSanitizer.maskToken(eveId) +
                "\n\tfile: " + path + " len: " + (path != null ? getFileSize() : fileSize) +
                "\n\thash: " + fileHash + " type:" + hashType;
    }
}
