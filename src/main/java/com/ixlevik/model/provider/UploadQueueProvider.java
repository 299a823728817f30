/*
 * Serves the upload_queue SQLite table through a content provider, turning each matched URI into a
 * WHERE fragment and argument list that is joined after the caller's own selection. delete, update
 * and query share this shape: caller arguments stay first in the list and the URI's values are
 * appended, matching the order of the combined clause. The upload_percent URI is instead answered
 * with one aggregate row over the newest upload group not yet failed, canceled or complete. Writes
 * that touch rows call notifyChange so that cursors from query, which register a notification URI,
 * reload.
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

import com.google.common.base.Joiner;

import evidence.db.EvidenceDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UploadQueueProvider extends ContentProvider {
    public static final Logger LOG = LoggerFactory.getLogger("UploadQueueProvider");

    /**
     * Root of the queue URIs; UPLOAD_PERCENT_URI under it is the one routed to match code 11.
     */
    public static final Uri
            BASE_URI = Uri.parse("content://com.ixlevik.model.provider.uploadqueue/queue"),
            UPLOAD_PERCENT_URI = Uri.withAppendedPath(BASE_URI, "upload_percent");

    /**
     * Match codes: 1 the whole queue, 10 one local_evidence_id, 2 and 4 a comma-separated status
     * list taken as IN or NOT IN, 11 the upload percent summary, 12 one upload_group; unmatched
     * URIs give -1, the value passed to the constructor.
     */
    public static final UriMatcher URI_MATCHER;

    static {
        Uri.withAppendedPath(BASE_URI, "status");
        Uri.withAppendedPath(BASE_URI, "group");

        URI_MATCHER = new UriMatcher(-1);
        URI_MATCHER.addURI("com.ixlevik.model.provider.uploadqueue", "queue", 1);
        URI_MATCHER.addURI("com.ixlevik.model.provider.uploadqueue", "queue/#", 10);
        // The * segment holds the whole status list, for example queue/status/PENDING,PAUSED,
        // which the methods below split on commas.
        URI_MATCHER.addURI("com.ixlevik.model.provider.uploadqueue", "queue/status/*", 2);
        URI_MATCHER.addURI("com.ixlevik.model.provider.uploadqueue", "queue/notstatus/*", 4);
        URI_MATCHER.addURI("com.ixlevik.model.provider.uploadqueue", "queue/upload_percent", 11);
        URI_MATCHER.addURI("com.ixlevik.model.provider.uploadqueue", "queue/group/#", 12);
    }

    /**
     * Both fields are assigned in onCreate, which Android runs before any other provider call.
     */
    public ContentResolver contentResolver;
    public EvidenceDatabaseHelper databaseHelper;

    /**
     * Returns one ? per comma-separated element, so "PENDING,PAUSED" gives "?,?"; since
     * String.split drops trailing empty strings, an input of only commas yields no elements and an
     * empty result, while an empty input still counts as one element.
     */
    public final String makePlaceholders(String q) {
        String[] s = q.split(",");
        if (s.length <= 0)
            return "";
        String res = "";
        for (int i = 0; i < s.length; i++)
            res = res + "?,";
        // Drops the trailing comma left by the loop, turning "?,?," into "?,?".
        res = res.substring(0, res.length() - 1);
        return res;
    }

    /**
     * Splits exactly as makePlaceholders does, so the values appended here line up with the
     * placeholders it produced; tab is appended to in place and returned, or a new list is made
     * when it is null.
     */
    public final List<String> appendCsvToList(String q, List<String> tab) {
        String[] s = q.split(",");
        if (tab == null)
            tab = new ArrayList<>(s.length);
        if (s.length > 0) {
            for (int i = 0; i < s.length; i++)
                tab.add(s[i]);
        }
        return tab;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        int uriType = URI_MATCHER.match(uri);
        // Caller arguments go first so they bind to the placeholders of the caller's selection,
        // which precedes the URI clause in the final WHERE.
        List<String> argList = new ArrayList<>();
        if (args != null) {
            argList = new ArrayList<>(Arrays.asList(args));
        }
        final String lastPathSegment = uri.getLastPathSegment();

        // An unmatched URI deletes nothing and returns 0.
        if (uriType != -1) {
            String sel = "";
            switch (uriType) {
                case 1:
                    break;
                case 2:
                case 4:
                    final String statuses = lastPathSegment;
                    final String placeholders = makePlaceholders(statuses);
                    argList = appendCsvToList(statuses, argList);
                    // For queue/notstatus/COMPLETE,CANCELED this builds upload_status NOT IN(?,?)
                    // and appends COMPLETE and CANCELED to the arguments.
                    sel = new StringBuilder("upload_status")
                            .append(uriType == 4 ? " NOT" : "")
                            .append(" IN(")
                            .append(placeholders)
                            .append(")")
                            .toString();
                    break;
                case 10:
                    argList.add(lastPathSegment);
                    sel = "local_evidence_id=?";
                    break;
                case 12:
                    argList.add(lastPathSegment);
                    sel = "upload_group=?";
                    break;
                default:
                    LOG.warn("URI NOT MATCHED, uri: {}", uri);
                    break;
            }
            String where = sel;
            if (!TextUtils.isEmpty(selection)) {
                // the caller's arguments come before the URI's in argList, so the caller's clause goes first
                where = TextUtils.isEmpty(sel) ? selection : "(" + selection + ") AND " + sel;
            }
            // argList always holds at least the caller's arguments, so toArray either refills the
            // caller's array when the URI added none or allocates a larger one.
            String[] target = args;
            if (args == null) {
                target = new String[0];
            }
            args = (String[]) argList.toArray(target);
            count = db.delete("upload_queue", where, args);
            // Observers are told only when a row was actually removed, and only about the URI that
            // was used.
            if (count > 0) {
                LOG.trace("notifyChange in delete, uri: {}", uri);
                contentResolver.notifyChange(uri, null);
            }
        }
        return count;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // The match result is not used; every URI reports the same directory type.
        URI_MATCHER.match(uri);
        return "com.ixlevik.uploadqueue.dir/upload";
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri answer = null;
        int uriType = -1;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        uriType = URI_MATCHER.match(uri);
        String st = uri.getLastPathSegment();

        // For queue/42 the path segment is written into local_evidence_id in the caller's
        // ContentValues, replacing any value already there.
        switch (uriType) {
            case 1: {
                break;
            }
            case 10: {
                values.put("local_evidence_id", st);
                break;
            }
            default: {
                LOG.warn("Does not make sense to insert element at URI: {}", uri.toString());
                break;
            }
        }

        Long now = System.currentTimeMillis();
        // A caller-supplied date_created is kept; otherwise the current time in milliseconds since
        // the epoch is stored.
        if (!values.containsKey("date_created")) {
            values.put("date_created", now);
        }

        // date_upload_started is the null column hack, which only matters for an empty values set,
        // and date_created is always present by this point.
        long rowID = db.insert("upload_queue", "date_upload_started", values);
        // SQLiteDatabase.insert returns -1 on failure; the returned and notified URI appends the
        // new row id to BASE_URI.
        if (rowID > 0L) {
            answer = ContentUris.withAppendedId(BASE_URI, rowID);
            LOG.trace("notifyChange in insert.. Uri: {}", answer);
            contentResolver.notifyChange(answer, null);
            return answer;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        this.databaseHelper = new EvidenceDatabaseHelper(this.getContext());
        this.contentResolver = this.getContext().getContentResolver();
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Queries read upload_queue alone unless code 11 swaps in a join with evidence.
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("upload_queue");
        Cursor result = null;
        List<String> argList = new ArrayList<>();
        String groupBy = null;
        if (args != null) {
            argList = new ArrayList<>(Arrays.asList(args));
        }
        final String lastPath = uri.getLastPathSegment();
        final SQLiteDatabase db = databaseHelper.getReadableDatabase();
        final int uriType = URI_MATCHER.match(uri);
        String whereStr = "";

        switch (uriType) {
            case 1:
                break;
            case 2:
            case 4:
                final String statuses = lastPath;
                final String placeholders = makePlaceholders(statuses);
                argList = appendCsvToList(statuses, argList);
                whereStr = new StringBuilder("(upload_status")
                        .append(uriType == 4 ? " NOT" : "")
                        .append(" IN(")
                        .append(placeholders)
                        .append("))")
                        .toString();
                break;
            case 10:
                argList.add(uri.getLastPathSegment());
                whereStr = "(local_evidence_id=?)";
                break;
            case 11:
                // aggregate progress of the newest upload group that is still active
                long uploadGroup = -1;
                // Takes the highest upload_group among rows not failed, canceled or complete; the
                // enums concatenate to their names, so rows are excluded only when upload_status
                // holds those exact upper-case names.
                Cursor max = db.rawQuery("SELECT MAX(upload_group) from upload_queue where upload_status NOT IN (?,?,?)",
                        new String[]{"" + EvidenceContract.UploadStatus2.FAILED,
                                "" + EvidenceContract.UploadStatus2.CANCELED,
                                "" + EvidenceContract.UploadStatus2.COMPLETE});
                if (max != null && max.getCount() == 1) {
                    max.moveToFirst();
                    uploadGroup = max.getLong(0);
                }
                queryBuilder.setTables("upload_queue INNER JOIN evidence ON (upload_queue.local_evidence_id = evidence._id)");
                // The caller's projection is replaced by five summary columns: row count, summed
                // file_size and bytes_uploaded across the join, the completed count from a
                // subquery, and all statuses joined by commas.
                projection = new String[]{"count(*) as total_uploads",
                        "sum(file_size) as total_filesize",
                        "sum(bytes_uploaded) as bytes_uploaded",
                        "(SELECT COUNT(*) FROM upload_queue WHERE upload_group= ? AND upload_status='" + EvidenceContract.UploadStatus2.COMPLETE + "') as completed_uploads",
                        "group_concat(upload_status) as statii"};
                // Grouping by upload_group under a WHERE on a single group gives at most one
                // summary row.
                groupBy = "upload_group";
                // The subquery's ? comes before the WHERE clause in the SQL, so its value goes to
                // the front and the WHERE value to the end; with group 7 and no caller arguments
                // the list is 7, 7, and any caller arguments sit between the two.
                argList.add(0, "" + uploadGroup);
                argList.add("" + uploadGroup);
                if (max != null) {
                    max.close();
                }
                whereStr = "upload_group=?";
                break;
            case 12:
                argList.add(uri.getLastPathSegment());
                whereStr = "(upload_group=?)";
                break;
            default:
                LOG.error("Somehow we hit the default case for query");
                break;
        }

        // Without a sort order, the newest rows by date_created come first.
        String str = sortOrder;
        if (TextUtils.isEmpty(sortOrder)) {
            str = "date_created DESC";
        }
        String[] argArray = args;
        if (args == null) {
            argArray = new String[0];
        }
        argArray = (String[]) argList.toArray(argArray);
        String whereClause = whereStr;
        // As in delete and update, the caller's clause precedes the URI clause, matching the
        // argument order built above.
        if (!TextUtils.isEmpty(selection)) {
            if (!TextUtils.isEmpty(whereStr)) {
                whereClause = "(" + selection + ") AND " + whereStr;
            } else {
                whereClause = selection;
            }
        }

        // groupBy is null except for code 11, and no HAVING clause is passed.
        result = queryBuilder.query(db, projection, whereClause, argArray, groupBy, null, str);

        String projectionStr = "*";
        if(projection != null) {
            projectionStr = Joiner.on(",").join(Arrays.asList(projection));
        }
        Logger logger = LOG;
        logger.debug("Cursor: {} query: SELECT {} where {} GROUP BY {} ORDER BY {}", result, projectionStr, whereClause, groupBy, str);
        logger.info("watch uri: {}", uri);
        // The cursor watches the URI it was queried with, or the whole queue for the upload percent
        // URI, whose totals change with any row. The notifyChange calls in insert,
        // update and delete are what refresh it.
        result.setNotificationUri(contentResolver, uriType == 11 ? BASE_URI : uri);
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int rowUpdated = 0;
        int uriType = -1;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        uriType = URI_MATCHER.match(uri);
        // Arguments are assembled as in delete: the caller's first, then those the URI supplies.
        List<String> argList = new ArrayList<>();
        if (args != null) {
            argList = new ArrayList<>(Arrays.asList(args));
        }
        final String lastPathSegment = uri.getLastPathSegment();

        String sel = "";
        switch (uriType) {
            case 1:
                break;
            case 2:
            case 4:
                final String statuses = lastPathSegment;
                final String placeholders = makePlaceholders(statuses);
                argList = appendCsvToList(statuses, argList);
                sel = new StringBuilder("upload_status")
                        .append(uriType == 4 ? " NOT" : "")
                        .append(" IN(")
                        .append(placeholders)
                        .append(")")
                        .toString();
                break;
            case 10:
                argList.add(lastPathSegment);
                sel = "local_evidence_id=?";
                break;
            case 12:
                argList.add(lastPathSegment);
                sel = "upload_group=?";
                break;
            default:
                LOG.warn("URI NOT MATCHED, uri: {}", uri.toString());
                break;
        }
        String str = sel;
        if (!TextUtils.isEmpty(selection)) {
            // the caller's arguments come before the URI's in argList, so the caller's clause goes first
            str = TextUtils.isEmpty(sel) ? selection : "(" + selection + ") AND " + sel;
        }
        selection = str;
        // toArray reuses the caller's array when the URI added no arguments, else allocates a new
        // one.
        args = (String[]) argList.toArray(args == null ? new String[0] : args);

        // Returns the number of rows changed; values are applied to every row the combined clause
        // selects, and an empty clause selects all rows.
        rowUpdated = db.update("upload_queue", values, selection, args);
        if (rowUpdated > 0) {
            LOG.trace("notifyChange in update, uri: {}", uri);
            contentResolver.notifyChange(uri, null);
        }
        return rowUpdated;
    }
}
