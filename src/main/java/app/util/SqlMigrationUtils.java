package app.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SqlMigrationUtils {
    public static void addColumn(SQLiteDatabase db, String table, String column, String type, String defaultValue) {
        if (!hasColumn(db, table, column)) {
            // SQLite requires a default when adding a NOT NULL column, so existing rows get it.
            // The value is inserted verbatim, so a text default must be passed with its quotes,
            // such as "''".
            db.execSQL(String.format("ALTER TABLE %s ADD COLUMN %s %s NOT NULL DEFAULT %s;", new Object[]{table, column, type, defaultValue}));
        }
    }

    /**
     * Renames the table to <table>_old, runs createSql to build a new table under the original
     * name, copies the shared columns across, then drops the old table. It all runs in one
     * transaction, so a failure undoes the rename as well.
     */
    public static void recreateTableWithoutColumns(SQLiteDatabase db, String createSql, String table, String[] droppedColumns) {
        db.beginTransaction();
        try {
            StringBuilder renameSql = new StringBuilder();
            renameSql.append("ALTER TABLE ");
            renameSql.append(table);
            renameSql.append(" RENAME TO ");
            renameSql.append(table);
            String oldSuffix = "_old;";
            renameSql.append(oldSuffix);
            db.execSQL(renameSql.toString());
            db.execSQL(createSql);
            // Column names come from the newly created table, so every name listed must also exist
            // in the old one. For example, for table "notes" with new columns id and body, the
            // copy is "INSERT INTO notes(id,body) SELECT id,body FROM notes_old;".
            List columnNames = getColumnNames(db, table);
            columnNames.removeAll(Arrays.asList(droppedColumns));
            String columnList = TextUtils.join(",", columnNames);
            StringBuilder insertSql = new StringBuilder();
            insertSql.append("INSERT INTO ");
            insertSql.append(table);
            insertSql.append("(");
            insertSql.append(columnList);
            insertSql.append(") SELECT ");
            insertSql.append(columnList);
            insertSql.append(" FROM ");
            insertSql.append(table);
            insertSql.append(oldSuffix);
            db.execSQL(insertSql.toString());
            StringBuilder dropSql = new StringBuilder();
            dropSql.append("DROP TABLE ");
            dropSql.append(table);
            dropSql.append(oldSuffix);
            db.execSQL(dropSql.toString());
            // Without this call, endTransaction rolls back every step above.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public static List<String> getColumnNames(SQLiteDatabase db, String table) {
        ArrayList names = new ArrayList();
        Cursor cursor = db.rawQuery("pragma table_info(" + table + ")", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return names;
    }

    public static boolean hasColumn(SQLiteDatabase db, String table, String column) {
        return getColumnNames(db, table).contains(column);
    }
}
