/*
 * Creates and migrates the local SQLite database that holds captured evidence records and their
 * upload queue. New installs get the current schema straight from onCreate and never run
 * onUpgrade. Older databases go through onUpgrade, where each block is gated on the stored version
 * and runs in ascending order. Two final passes, driven only by which legacy columns exist,
 * rebuild the evidence table without them. The full evidence CREATE statement is repeated in
 * onCreate and three times in onUpgrade, so a schema change must be made in all four places.
 */
package evidence.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import android.database.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.util.SqlMigrationUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvidenceDatabaseHelper extends SQLiteOpenHelper {
    public final Logger log = LoggerFactory.getLogger("EvidenceDBOpenHelper");
    public EvidenceDatabaseHelper(Context context) {
        // Version 20 is the schema onCreate builds; a database stored with a lower version is
        // handed to onUpgrade with that number as oldVersion.
        super(context, "com.ixlevik.local_evidence", null, 20);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        log.debug("::onCreate({})", database);

        log.info("::createMediaTable()");
        // IF NOT EXISTS lets this run on a file where the table is already present without
        // failing.
        database.execSQL("CREATE TABLE IF NOT EXISTS evidence "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "description TEXT,"
                + "category TEXT,"
                + "media_location STRING,"
                + "external_evidence_id TEXT,"
                + "case_id TEXT,"
                + "external_sync_status TEXT DEFAULT 'LOCAL_ONLY',"
                + "type TEXT NOT NULL,"
                + "uploaded INTEGER NOT NULL DEFAULT 0,"
                + "upload_error_code INTEGER NOT NULL DEFAULT 0,"
                + "hidden INTEGER NOT NULL DEFAULT 0,"
                + "imported INTEGER NOT NULL DEFAULT 0,"
                + "created INTEGER,"
                + "modified INTEGER,"
                + "captured INTEGER,"
                + "file_content_type TEXT NOT NULL,"
                + "date_added INTEGER,"
                + "date_uploaded INTEGER,"
                + "latitude REAL,"
                + "longitude REAL,"
                + "marked_for_transcription INTEGER DEFAULT 0,"
                + "file_hash TEXT,"
                + "hash_type TEXT default 'SHA-256', "
                + "duration INTEGER,"
                + "file_size INTEGER DEFAULT 0,"
                + "unique_key TEXT,"
                + "ready_state TEXT NOT NULL DEFAULT 'READY',"
                + "audit_deletion_msg_sent INTEGER NOT NULL DEFAULT 0"
                + ");");

        database.execSQL("CREATE INDEX IF NOT EXISTS idx_type ON evidence(type)");

        // local_evidence_id is UNIQUE, so each evidence row can have at most one queue entry, and
        // server_upload_id is UNIQUE whenever it is set; blocks_uploaded starts at -1 rather than
        // 0.
        database.execSQL("CREATE TABLE IF NOT EXISTS upload_queue "
                + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "local_evidence_id INTEGER UNIQUE NOT NULL,"
                + "upload_status TEXT NOT NULL DEFAULT 'PENDING',"
                + "blocks_uploaded INTEGER NOT NULL DEFAULT -1,"
                + "server_upload_id TEXT UNIQUE,"
                + "date_created INTEGER NOT NULL,"
                + "date_upload_completed INTEGER,"
                + "date_upload_started INTEGER,"
                + "percent_complete INTEGER DEFAULT 0,"
                + "checksum_progressive TEXT,"
                + "upload_group INTEGER NOT NULL,"
                + "bytes_uploaded INTEGER DEFAULT 0"
                + ");");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
        log.warn("::onUpgrade -- Upgrading database from version {} to {}.", oldVersion, newVersion);

        // The blocks are independent ifs, not else-ifs, so one upgrade can run many of them: from
        // version 16 it runs the <17, <18, <19 and <20 blocks in that order, then both
        // legacy-column checks.
        if (oldVersion < 13) {
            SqlMigrationUtils.addColumn(db, "evidence", "upload_error_code", "INTEGER", "0");
        }

        // Uses <= where the other blocks use <, so a version-14 database also has its upload queue
        // dropped and rebuilt, losing any queued entries.
        if (oldVersion <= 14) {
            db.execSQL("DROP TABLE IF EXISTS upload_queue;");
            db.execSQL("CREATE TABLE IF NOT EXISTS upload_queue "
                    + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "local_evidence_id INTEGER UNIQUE NOT NULL,"
                    + "upload_status TEXT NOT NULL DEFAULT 'PENDING',"
                    + "blocks_uploaded INTEGER NOT NULL DEFAULT -1,"
                    + "server_upload_id TEXT UNIQUE,"
                    + "date_created INTEGER NOT NULL,"
                    + "date_upload_completed INTEGER,"
                    + "date_upload_started INTEGER,"
                    + "percent_complete INTEGER DEFAULT 0,"
                    + "checksum_progressive TEXT,"
                    + "upload_group INTEGER NOT NULL,"
                    + "bytes_uploaded INTEGER DEFAULT 0"
                    + ");");

            // The new file_size column is then backfilled from the files on disk for rows that
            // have a media path.
            SqlMigrationUtils.addColumn(db, "evidence", "file_size", "INTEGER", "0");

            Cursor c = null;
            try {
                c = db.query("evidence", new String[] {"_id", "media_location"}, "media_location IS NOT NULL", null, null, null, null);
                if (c != null && c.getCount() > 0) {
                    ArrayList<Pair<Integer, Long>> data = new ArrayList<>(c.getCount());
                    while (c.moveToNext()) {
                        // Try to populate the file size
                        File mediaFile = new File(c.getString(1));
                        // Rows whose file no longer exists are skipped and keep the column's
                        // default size.
                        if (mediaFile.exists()) {
                            data.add(new Pair<Integer, Long>(c.getInt(0), mediaFile.length()));
                        }
                    }
                    
                    // All sizes are gathered before any write so the cursor over evidence is
                    // closed before the UPDATEs run; setting it to null stops the finally block
                    // from closing it a second time.
                    c.close();
                    c = null;
      
                    for (Pair<Integer, Long> d : data) {
                        // Both values are numbers taken from the cursor and File.length, so they
                        // are concatenated into the SQL directly.
                        db.execSQL("UPDATE evidence SET file_size=" + d.second + " WHERE _id=" + d.first);
                    }
                }
            } finally {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }

        if (oldVersion < 16) {
            SqlMigrationUtils.addColumn(db, "evidence", "ready_state", "TEXT", "'READY'");
            // The type index is created here as well as in onCreate, so databases upgraded from
            // before version 16 get the same index as new installs.
            db.execSQL("CREATE INDEX IF NOT EXISTS idx_type ON evidence(type)");
            db.execSQL("DROP INDEX IF EXISTS idx_media_id");
        }
        
        if (oldVersion < 17) {
            // The rebuild only runs when the old hash column is present; otherwise this block just
            // adds hash_type.
            if (SqlMigrationUtils.hasColumn(db, "evidence", "initial_sha1_hash")) {
                List<String> existingColumns = SqlMigrationUtils.getColumnNames(db, "evidence");
                
                // Rename, create, copy and drop run in one transaction; if any step throws,
                // endTransaction runs without setTransactionSuccessful and everything rolls back,
                // leaving the original table in place.
                db.beginTransaction();
                try {
                    db.execSQL("ALTER TABLE evidence RENAME TO evidence_old;");
                    db.execSQL("CREATE TABLE IF NOT EXISTS evidence "
                            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + "title TEXT,"
                            + "description TEXT,"
                            + "category TEXT,"
                            + "media_location STRING,"
                            + "external_evidence_id TEXT,"
                            + "case_id TEXT,"
                            + "external_sync_status TEXT DEFAULT 'LOCAL_ONLY',"
                            + "type TEXT NOT NULL,"
                            + "uploaded INTEGER NOT NULL DEFAULT 0,"
                            + "upload_error_code INTEGER NOT NULL DEFAULT 0,"
                            + "hidden INTEGER NOT NULL DEFAULT 0,"
                            + "imported INTEGER NOT NULL DEFAULT 0,"
                            + "created INTEGER,"
                            + "modified INTEGER,"
                            + "captured INTEGER,"
                            + "file_content_type TEXT NOT NULL,"
                            + "date_added INTEGER,"
                            + "date_uploaded INTEGER,"
                            + "latitude REAL,"
                            + "longitude REAL,"
                            + "marked_for_transcription INTEGER DEFAULT 0,"
                            + "file_hash TEXT,"
                            + "hash_type TEXT default 'SHA-256', "
                            + "duration INTEGER,"
                            + "file_size INTEGER DEFAULT 0,"
                            + "unique_key TEXT,"
                            + "ready_state TEXT NOT NULL DEFAULT 'READY',"
                            + "audit_deletion_msg_sent INTEGER NOT NULL DEFAULT 0"
                            + ");");
                    
                    // For each column of the new table the matching old column name is looked up.
                    // A new column with no counterpart in the old table is left out of the INSERT
                    // and gets its default, and a column found only in the old table is dropped.
                    List<String> columnsNew = SqlMigrationUtils.getColumnNames(db, "evidence");
                    ArrayList<String> copyToNew = new ArrayList<>();
                    ArrayList<String> copyFromOld = new ArrayList<>();
                    for (String n : columnsNew) {
                        // file_hash is the one renamed column: it is filled from
                        // initial_sha1_hash, and every other column is copied by its own name.
                        String o = n.equals("file_hash") ? "initial_sha1_hash" : n;
                        for (String e : existingColumns) {
                            if (e.equals(o)) {
                                copyToNew.add(n);
                                copyFromOld.add(e);
                            }
                        }
                    }
                    db.execSQL("INSERT INTO evidence(" + TextUtils.join(",", copyToNew) + ") "
                                + "SELECT " + TextUtils.join(",", copyFromOld) + " "
                                + "FROM evidence_old;");
                    
                    db.execSQL("DROP TABLE evidence_old;");
                    // Renaming the table carries its indexes with it under the new name, so the
                    // index has to be created again on the rebuilt table.
                    db.execSQL("CREATE INDEX IF NOT EXISTS idx_type ON evidence(type)");
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            }
            
            // Runs whether or not the rebuild happened; the rebuilt table already defines
            // hash_type.
            SqlMigrationUtils.addColumn(db, "evidence", "hash_type", "TEXT", "'SHA-256'");
        }
        
        if (oldVersion < 18) {
            SqlMigrationUtils.addColumn(db, "evidence", "imported", "INTEGER", "0");
        }
        if (oldVersion < 19) {

            log.debug("adding Column: {} to evidence db", "unique_key");
            // Existence is checked before the raw ALTER, and the column is added with no default,
            // so existing rows get NULL for unique_key.
            if (!SqlMigrationUtils.hasColumn(db, "evidence", "unique_key")) {
                db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s;", "evidence", "unique_key", "TEXT"));
            }
        }

        if (oldVersion < 20) {
            log.debug("adding column: {} to evidence db", "audit_deletion_msg_sent");
            SqlMigrationUtils.addColumn(db, "evidence", "audit_deletion_msg_sent", "INTEGER", "0");
            // After the column is added, every existing row that was uploaded and not imported is
            // marked as already having had its deletion message sent.
            db.execSQL("UPDATE evidence SET audit_deletion_msg_sent = 1 " +
                            " WHERE uploaded = 1 AND imported = 0");

            // Queue entries still in the MARKING_AS_DELETED state are discarded during this
            // upgrade.
            db.execSQL("DELETE FROM upload_queue WHERE upload_status = 'MARKING_AS_DELETED'");
        }

        // Drop legacy columns by recreating the evidence table without them
        try {
            // This check, and the one after it, is not gated on oldVersion, so it runs on every
            // upgrade and does nothing once the column is gone.
            if (SqlMigrationUtils.hasColumn(db, "evidence", "thumb_location") ) {
                SqlMigrationUtils.recreateTableWithoutColumns(db, "CREATE TABLE IF NOT EXISTS evidence "
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "title TEXT,"
                        + "description TEXT,"
                        + "category TEXT,"
                        + "media_location STRING,"
                        + "external_evidence_id TEXT,"
                        + "case_id TEXT,"
                        + "external_sync_status TEXT DEFAULT 'LOCAL_ONLY',"
                        + "type TEXT NOT NULL,"
                        + "uploaded INTEGER NOT NULL DEFAULT 0,"
                        + "upload_error_code INTEGER NOT NULL DEFAULT 0,"
                        + "hidden INTEGER NOT NULL DEFAULT 0,"
                        + "imported INTEGER NOT NULL DEFAULT 0,"
                        + "created INTEGER,"
                        + "modified INTEGER,"
                        + "captured INTEGER,"
                        + "file_content_type TEXT NOT NULL,"
                        + "date_added INTEGER,"
                        + "date_uploaded INTEGER,"
                        + "latitude REAL,"
                        + "longitude REAL,"
                        + "marked_for_transcription INTEGER DEFAULT 0,"
                        + "file_hash TEXT,"
                        + "hash_type TEXT default 'SHA-256', "
                        + "duration INTEGER,"
                        + "file_size INTEGER DEFAULT 0,"
                        + "unique_key TEXT,"
                        + "ready_state TEXT NOT NULL DEFAULT 'READY',"
                        + "audit_deletion_msg_sent INTEGER NOT NULL DEFAULT 0"
                        + ");", "evidence", new String[] {"thumb_location"});

            }
        } catch (SQLException e) {
            // A failed rebuild is rethrown, so the upgrade stops instead of continuing with a
            // half-changed table.
            throw new RuntimeException(e);
        }

        try {
            // Rebuilds the table once more, without media_ref_id, when that column is still
            // present.
            if (SqlMigrationUtils.hasColumn(db, "evidence", "media_ref_id")) {
                SqlMigrationUtils.recreateTableWithoutColumns(db, "CREATE TABLE IF NOT EXISTS evidence "
                        + "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + "title TEXT,"
                        + "description TEXT,"
                        + "category TEXT,"
                        + "media_location STRING,"
                        + "external_evidence_id TEXT,"
                        + "case_id TEXT,"
                        + "external_sync_status TEXT DEFAULT 'LOCAL_ONLY',"
                        + "type TEXT NOT NULL,"
                        + "uploaded INTEGER NOT NULL DEFAULT 0,"
                        + "upload_error_code INTEGER NOT NULL DEFAULT 0,"
                        + "hidden INTEGER NOT NULL DEFAULT 0,"
                        + "imported INTEGER NOT NULL DEFAULT 0,"
                        + "created INTEGER,"
                        + "modified INTEGER,"
                        + "captured INTEGER,"
                        + "file_content_type TEXT NOT NULL,"
                        + "date_added INTEGER,"
                        + "date_uploaded INTEGER,"
                        + "latitude REAL,"
                        + "longitude REAL,"
                        + "marked_for_transcription INTEGER DEFAULT 0,"
                        + "file_hash TEXT,"
                        + "hash_type TEXT default 'SHA-256', "
                        + "duration INTEGER,"
                        + "file_size INTEGER DEFAULT 0,"
                        + "unique_key TEXT,"
                        + "ready_state TEXT NOT NULL DEFAULT 'READY',"
                        + "audit_deletion_msg_sent INTEGER NOT NULL DEFAULT 0"
                        + ");", "evidence", new String[] {"media_ref_id"});
            }
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
