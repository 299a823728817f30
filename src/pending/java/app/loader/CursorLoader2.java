/*
 * A loader that holds a cursor query's arguments and the last delivered cursor, which it owns and
 * closes when replaced or when a result arrives after reset. cancelLoad() in Loader2 locks on this
 * object to reach cancellationSignal.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class CursorLoader2 extends AsyncLoader2<Cursor> {

    public final Loader2<Cursor>.ForceLoadContentObserver observer;
    public Uri uri;
    public String[] projection;
    public String selection;
    public String[] selectionArgs;
    public String sortOrder;

    public Cursor data;
    public f0.a_2 cancellationSignal;

    public CursorLoader2(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        super(context);

        // The observer's Handler is bound to the Looper of the thread running this constructor, so
        // that thread must have a Looper.
        observer = new ForceLoadContentObserver();
        this.uri = uri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.sortOrder = sortOrder;
    }

    public void deliverResult(Cursor cursor) {
        // After reset no one holds the incoming cursor, so it is closed here instead of stored.
        if (mReset) {
            // An async query came in while the loader is reset
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        Cursor oldCursor = data;
        data = cursor;

        if (mStarted) {
            OnLoadCompleteListener<Cursor> listener = mListener;
            if (listener != null) {
                ((w0.b_2.a_2) listener).o(this, cursor);
            }
        }
        // The old cursor is closed only after the new one has been handed to the listener, and not
        // when the same cursor is delivered again.
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }
}
