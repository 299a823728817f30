/*
 * Exposes a SQLite-backed evidence table through content URIs, with change notifications. Incoming
 * URIs are classified by the static matcher into collection, filtered and single-item forms, and
 * each operation turns that match into extra WHERE clauses and arguments. Reads join evidence rows
 * with their upload_queue rows and rename columns through the projection map. Writes go to the
 * evidence table alone and then notify listeners. onCreate must run before any other method,
 * because it creates the database helper and resolver that all of them use.
 */
package com.ixlevik.model.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import evidence.db.EvidenceDatabaseHelper;
import app.capture.Evidence.MediaType;
import app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides storage and change notifications for local evidence.
 */
public class LocalEvidenceProvider extends ContentProvider {

    /**
     * Shared static logger; every operation logs the URI it handled or notified.
     */
    public static final Logger logger = LoggerFactory.getLogger("LocalEvidenceProvider");

    /**
     * Match codes returned by uriMatcher; the switch statements in each operation branch on these
     * values, so a new route needs a new code here plus a case in every operation that should
     * accept it.
     */
    private static final int EVIDENCE_ALL = 1;
    private static final int EVIDENCE = 2;
    private static final int EVIDENCE_UPLOADED = 3;
    private static final int EVIDENCE_PENDING_UPLOAD = 4;
    private static final int EVIDENCE_PHOTO = 10;
    private static final int EVIDENCE_AUDIO = 11;
    private static final int EVIDENCE_VIDEO = 12;
    private static final int EVIDENCE_ID = 20;
    private static final int EVIDENCE_PHOTO_ID = 21;
    private static final int EVIDENCE_AUDIO_ID = 22;
    private static final int EVIDENCE_VIDEO_ID = 23;

    /**
     * Routes URIs under one authority. Segment 0 is always "evidence"; for typed routes segment 1
     * is the media type and segment 2 the numeric id, while for "evidence/#" segment 1 is the id.
     * The "#" wildcard matches digits only, so "evidence/all" does not collide with "evidence/#".
     */
    public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence", EVIDENCE);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/#", EVIDENCE_ID);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/all", EVIDENCE_ALL);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/uploaded", EVIDENCE_UPLOADED);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/pending_upload", EVIDENCE_PENDING_UPLOAD);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/photo", EVIDENCE_PHOTO);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/audio", EVIDENCE_AUDIO);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/video", EVIDENCE_VIDEO);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/photo/#", EVIDENCE_PHOTO_ID);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/audio/#", EVIDENCE_AUDIO_ID);
        uriMatcher.addURI("com.ixlevik.model.provider.localevidence", "evidence/video/#", EVIDENCE_VIDEO_ID);
    }

    /**
     * Maps client column names to SQL for the joined tables; "_id" and "created" are qualified
     * with the evidence table, and the upload queue's own id is exposed as "up_id". Because query
     * enables strict mode, a requested column missing here makes the query builder throw.
     */
    public static Map<String, String> projectionMap;

    static {
        projectionMap = new HashMap<>();
        projectionMap.put("_id", "evidence._id AS _id");
        projectionMap.put("captured", "captured");
        projectionMap.put("case_id", "case_id");
        projectionMap.put("category", "category");
        projectionMap.put("external_evidence_id", "external_evidence_id");
        projectionMap.put("created", "evidence.created AS created");
        projectionMap.put("date_added", "date_added");
        projectionMap.put("title", "title");
        projectionMap.put("hidden", "hidden");
        projectionMap.put("imported", "imported");
        projectionMap.put("media_location", "media_location");
        projectionMap.put("type", "type");
        projectionMap.put("uploaded", "uploaded");
        projectionMap.put("upload_error_code", "upload_error_code");
        projectionMap.put("file_content_type", "file_content_type");
        projectionMap.put("duration", "duration");
        projectionMap.put("date_uploaded", "date_uploaded");
        projectionMap.put("external_sync_status", "external_sync_status");
        projectionMap.put("latitude", "latitude");
        projectionMap.put("longitude", "longitude");
        projectionMap.put("marked_for_transcription", "marked_for_transcription");
        projectionMap.put("file_hash", "file_hash");
        projectionMap.put("hash_type", "hash_type");
        projectionMap.put("file_size", "file_size");
        projectionMap.put("ready_state", "ready_state");
        projectionMap.put("unique_key", "unique_key");
        projectionMap.put("audit_deletion_msg_sent", "audit_deletion_msg_sent");
        projectionMap.put("up_id", "upload_queue._id AS up_id");
        projectionMap.put("date_upload_completed", "date_upload_completed");
        projectionMap.put("date_upload_started", "date_upload_started");
        projectionMap.put("percent_complete", "percent_complete");
        projectionMap.put("upload_status", "upload_status");
        projectionMap.put("server_upload_id", "server_upload_id");
        projectionMap.put("_count", "count(*) as _count");
    }

    /**
     * Database object that handles all db related interactions.
     */
    public EvidenceDatabaseHelper databaseHelper;
    /**
     * Assigned in onCreate; used both to re-query in getType and to broadcast changes.
     */
    public ContentResolver contentResolver;

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Only single-row URIs are accepted; the caller's selection and selectionArgs are ignored
        // and replaced by an id filter built from the path.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();
        final int match = uriMatcher.match(uri);

        String selectionOverride;
        String[] selectionArgsOverride = null;

        switch (match) {
            case EVIDENCE_ID:
            selectionArgsOverride = new String[]{String.valueOf(uri.getPathSegments().get(1))};
            selectionOverride = "_id= ? ";
            break;
            case EVIDENCE_PHOTO_ID:
            case EVIDENCE_AUDIO_ID:
            case EVIDENCE_VIDEO_ID:
            // For "evidence/photo/7" the arguments become ["photo", "7"], matching the type and
            // _id placeholders in order.
            selectionArgsOverride = new String[]{uri.getPathSegments().get(1), String.valueOf(uri.getPathSegments().get(2))};
            selectionOverride = "type= ? AND _id= ? ";
            break;
            default:
                throw new IllegalArgumentException("invalid URI for delete " + uri);
        }

        final int delete = db.delete("evidence", selectionOverride, selectionArgsOverride);

        if (delete > 0) {
            // When more than one row was deleted, listeners of the whole collection are notified
            // instead of the single item URI.
            final boolean manyRows = delete > 1;
            final Uri notificationUri = manyRows ? EvidenceContract.CONTENT_URI : uri;
            logger.debug("notifyChange in delete for uri: {} orig uri: {}", notificationUri, uri);
            contentResolver.notifyChange(notificationUri, null);
        }

        return delete;
    }

    @Override
    public String getType(final Uri uri) {

        // Collection routes return one directory type; typed item routes return their type
        // straight from the path, and a plain id route needs a database lookup.
        final int match = uriMatcher.match(uri);

        switch (match) {
            case EVIDENCE_ALL:
            case EVIDENCE:
            case EVIDENCE_UPLOADED:
            case EVIDENCE_PENDING_UPLOAD:
            case EVIDENCE_PHOTO:
            case EVIDENCE_AUDIO:
            case EVIDENCE_VIDEO:
            return "com.ixlevik.ev.dir/media";
            case EVIDENCE_PHOTO_ID:
            return "com.ixlevik.ev.item/photo";
            case EVIDENCE_AUDIO_ID:
            return "com.ixlevik.ev.item/audio";
            case EVIDENCE_VIDEO_ID:
            return "com.ixlevik.ev.item/video";
            case EVIDENCE_ID: {

                Cursor c = null;

                try {
                    // Re-queries the same URI through the resolver. A result with zero or several
                    // rows is logged and yields null, as does an unrecognised type value.
                    c = contentResolver.query(uri, null, null, null, null);

                    if (c != null && c.getCount() == 1) {
                        c.moveToFirst();

                        final String typeString = c.getString(c.getColumnIndexOrThrow("type"));

                        final MediaType type = MediaType.parse(typeString);

                        if (type == MediaType.PHOTO) {
                            return "com.ixlevik.ev.item/photo";
                        } else if (type == MediaType.AUDIO) {
                            return "com.ixlevik.ev.item/audio";
                        } else if (type == MediaType.VIDEO) {
                            return "com.ixlevik.ev.item/video";
                        } else {
                            logger.warn("Content type not matched.. Returning null");
                            // Leaves the switch from inside the try; the finally block still
                            // closes the cursor, and the method falls through to return null.
                            break;
                        }
                    } else if (c != null) {
                        logger.error("Error: Count of elements with id: {} should be 1", uri.getLastPathSegment());
                    } else {
                        logger.warn("Error, id not found.");
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
            break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return null;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues contentValues) {
        final SQLiteDatabase db;

        Long now = System.currentTimeMillis();

        Uri typedUri;

        // Typed collection URIs force the type column, overwriting any type the caller supplied;
        // the plain collection routes keep the caller's value. Note that contentValues is modified
        // in place, so the caller sees the added defaults.
        final int match = uriMatcher.match(uri);

        switch (match) {
            case EVIDENCE_ALL:
            case EVIDENCE:
                break;
            case EVIDENCE_PHOTO:
                contentValues.put("type", MediaType.PHOTO.getLowerCaseName());
                break;
            case EVIDENCE_AUDIO:
                contentValues.put("type", MediaType.AUDIO.getLowerCaseName());
                break;
            case EVIDENCE_VIDEO:
                contentValues.put("type", MediaType.VIDEO.getLowerCaseName());
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Make sure that the fields are all set
        if (!contentValues.containsKey("media_location")) {
            throw new SQLException("media_location column required");
        }

        // Checked after the switch so a type injected by a typed URI satisfies it; posting to
        // "evidence" without a type fails here.
        if (!contentValues.containsKey("type")) {
            throw new SQLException("Missing evidence type");
        }

        final String filePath = contentValues.getAsString("media_location");

        // The MIME type is derived from the file only when the caller gave none. filePath can be
        // null here only if media_location was put explicitly as null, in which case no detection
        // happens.
        if (TextUtils.isEmpty(contentValues.getAsString("file_content_type")) && filePath != null) {
            final String mime = FileUtils.getMimeType(new File(filePath));
            if (mime == null) {
                throw new SQLException("Mime type unable to be determined for file: " + filePath);
            }
            contentValues.put("file_content_type", mime);
        }

        // created, modified and title are defaulted only when absent, but date_added below is
        // always overwritten with the insert time.
        if (!contentValues.containsKey("created")) {
            contentValues.put("created", now);
        }

        if (!contentValues.containsKey("modified")) {
            contentValues.put("modified", now);
        }

        if (!contentValues.containsKey("title")) {
            contentValues.put("title", "");
        }

        if (!contentValues.containsKey("ready_state")) {
            contentValues.put("ready_state", "SAVING");
        }

        contentValues.put("date_added", now);

        final String string = contentValues.getAsString("type");

        final MediaType evidenceType = MediaType.parse(string);

        // Any type other than AUDIO or VIDEO, including one that does not parse, selects the photo
        // URI for the notification.
        if (evidenceType == MediaType.AUDIO) {
            typedUri = EvidenceContract.AUDIO_URI;
        } else if (evidenceType == MediaType.VIDEO) {
            typedUri = EvidenceContract.VIDEO_URI;
        } else {
            typedUri = EvidenceContract.PHOTO_URI;
        }

        db = databaseHelper.getWritableDatabase();

        // "title" is passed as the null-column hack; SQLiteDatabase.insert returns -1 on failure,
        // which the check below turns into an SQLException.
        long rowId = db.insert("evidence", "title", contentValues);

        if (rowId > 0) {
            // Both the generic and the typed item URI are notified, but only the generic one is
            // returned. For row 42 of an audio item, the id 42 is appended to both base URIs.
            final Uri generalUriToUpdate = ContentUris.withAppendedId(EvidenceContract.CONTENT_URI, rowId);
            typedUri = ContentUris.withAppendedId(typedUri, rowId);

            logger.info("notifyChange in insert for uri: {}", uri);
            contentResolver.notifyChange(generalUriToUpdate, null);
            contentResolver.notifyChange(typedUri, null);

            return generalUriToUpdate;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        databaseHelper = new EvidenceDatabaseHelper(getContext());
        contentResolver = getContext().getContentResolver();
        return true;
    }

    @Override
    public Cursor query(final Uri uri,
                        final String[] projectionArg,
                        final String selection,
                        final String[] selectionArgs,
                        final String sortOrder) {

        final SQLiteQueryBuilder query = new SQLiteQueryBuilder();
        // The LEFT OUTER JOIN keeps evidence rows with no upload_queue entry, giving them null
        // upload columns; an evidence row with several queue entries appears once per entry.
        query.setTables("evidence LEFT OUTER JOIN upload_queue ON (evidence._id = upload_queue.local_evidence_id)");
        query.setProjectionMap(projectionMap);

        String sortOrderOverride;
        String chosenSortOrder;
        // Optional "limit" query parameter, for example "evidence/uploaded?limit=20"; when it is
        // absent the value is null and no LIMIT clause is added.
        final String limitOverride = uri.getQueryParameter("limit");

        ArrayList<String> whereArgs = new ArrayList<>();
        String[] queryArgs = null;

        switch (uriMatcher.match(uri)) {
            case EVIDENCE_PENDING_UPLOAD:
            // Pending-upload and the plain collection routes apply the same filter: rows not yet
            // uploaded and not hidden.
            query.appendWhere("evidence.uploaded= 0  AND evidence.hidden = 0");
            break;

            case EVIDENCE_ALL:
            case EVIDENCE:
            query.appendWhere("evidence.uploaded= 0 AND evidence.hidden = 0");
            break;

            case EVIDENCE_UPLOADED:
            query.appendWhere("evidence.uploaded= 1  AND evidence.hidden = 0");
            break;

            case EVIDENCE_PHOTO:
            case EVIDENCE_AUDIO:
            case EVIDENCE_VIDEO:
            // Typed collection routes bind the path's type segment and still hide uploaded and
            // hidden rows, whereas the typed item and plain id routes below return a row whatever
            // its uploaded or hidden state.
            query.appendWhere("evidence.type= ? AND evidence.uploaded= 0  AND evidence.hidden = 0");

            whereArgs.add(uri.getPathSegments().get(1));
            break;

            case EVIDENCE_PHOTO_ID:
            case EVIDENCE_AUDIO_ID:
            case EVIDENCE_VIDEO_ID:
            query.appendWhere("evidence.type= ? AND evidence._id= ?");

            whereArgs.add(uri.getPathSegments().get(1));
            whereArgs.add(uri.getPathSegments().get(2));
            break;

            case EVIDENCE_ID:
            query.appendWhere("evidence._id= ?");

            whereArgs.add(uri.getPathSegments().get(1));
            break;

            default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Rows are ordered newest-captured first unless the caller gives an order.
        if (TextUtils.isEmpty(sortOrder)) {
            chosenSortOrder = "captured DESC";
        } else {
            chosenSortOrder = sortOrder;
        }

        sortOrderOverride = chosenSortOrder;

        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        query.setStrict(true);
        // This built string is used only for the trace log; the real query is run separately below
        // with the same inputs.
        String queryString = query.buildQuery(projectionArg, selection, null, null, chosenSortOrder, limitOverride);

        logger.trace("query: \n{}", queryString);

        // The appended URI clause comes before the caller's selection in the final WHERE, so its
        // arguments must come first. For "evidence/photo/7" with selection "title=?" and args
        // ["x"], the bound list is ["photo", "7", "x"].
        if (whereArgs.size() > 0) {
            if (selectionArgs != null) {
                whereArgs.addAll(Arrays.asList(selectionArgs));
            }
            queryArgs = whereArgs.toArray(new String[0]);
        } else {
            queryArgs = selectionArgs;
        }
        Cursor c = query.query(db, projectionArg, selection, queryArgs, null, null, sortOrderOverride, limitOverride);

        // register to watch a content URI for changes
        logger.trace("Watch uri:{} for changes", uri);
        // The cursor watches the exact request URI; the notifyChange calls in insert, update and
        // delete target other URIs, so which of them reach this cursor depends on how the resolver
        // matches those URIs against it.
        c.setNotificationUri(contentResolver, uri);
        return c;
    }

    @Override
    public int update(final Uri uri,
                      final ContentValues values,
                      final String selection,
                      final String[] selectionArgs) {

        // Only collection, typed collection and item routes are accepted; the uploaded and
        // pending-upload routes reach the default branch and throw.
        final SQLiteDatabase db = databaseHelper.getWritableDatabase();

        String addSelection = selection;

        ArrayList<String> l = new ArrayList<>();
        // The caller's arguments go first because combineSelection puts the caller's selection
        // before the URI clause. For "evidence/video/5" with selection "hidden=?" and args ["0"],
        // the WHERE is "(hidden=?) AND type= ? AND _id= ?" bound to ["0", "video", "5"].
        if (selectionArgs != null && selectionArgs.length > 0) {
            l.addAll(Arrays.asList(selectionArgs));
        }

        switch (uriMatcher.match(uri)) {
            case EVIDENCE:
            case EVIDENCE_ALL:
                break;
            case EVIDENCE_PHOTO:
            case EVIDENCE_AUDIO:
            case EVIDENCE_VIDEO:
            l.add(uri.getPathSegments().get(1));
            // Column names are left unqualified here because update touches only the evidence
            // table, with no join.
            addSelection = combineSelection(selection, "type= ?");
            break;
            case EVIDENCE_PHOTO_ID:
            case EVIDENCE_AUDIO_ID:
            case EVIDENCE_VIDEO_ID:
            final String evidenceType = uri.getPathSegments().get(1);
            final String evidenceId = uri.getPathSegments().get(2);

            l.add(evidenceType);
            l.add(evidenceId);

            addSelection = combineSelection(selection, "type= ? AND _id= ?");
            break;
            case EVIDENCE_ID:
            l.add(uri.getPathSegments().get(1));
            addSelection = combineSelection(selection, "_id= ?");
            break;
            case EVIDENCE_PENDING_UPLOAD:
            default:
                throw new IllegalArgumentException("invalid URI for update, URI " + uri);
        }

        final int update = db.update(
                "evidence",
                values,
                addSelection,
                l.toArray(new String[0]));

        if (update > 0) {
            logger.info("notifyChange in update for uri: {}", uri);
            // Any successful update notifies the whole collection URI, whichever URI was targeted.
            contentResolver.notifyChange(EvidenceContract.CONTENT_URI, null);

            // Setting a positive date_uploaded also notifies the uploaded list; a null, zero or
            // negative value does not.
            final Long uploadCompleteTime = values.getAsLong("date_uploaded");
            if (uploadCompleteTime != null && uploadCompleteTime > 0) {
                contentResolver.notifyChange(EvidenceContract.UPLOADED_URI, null);
            }
        }
        return update;
    }

    /**
     * Joins the caller's selection and a URI clause with AND, wrapping the caller's text in
     * parentheses so an OR inside it cannot escape the URI filter; an empty or null selection
     * yields the URI clause alone.
     */
    private static String combineSelection(final String selection, final String uriWhere) {
        if (TextUtils.isEmpty(selection)) {
            return uriWhere;
        }
        return "(" + selection + ") AND " + uriWhere;
    }
}
