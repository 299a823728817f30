/*
 * Keeps the lifecycle flags of a loader and implements cancel, force-reload and reset, reaching
 * into AsyncLoader2 and CursorLoader2 state by casting this. A new loader starts reset and not
 * started. forceLoad() reloads at once only while started and otherwise records a pending change;
 * content changes reach forceLoad() through ForceLoadContentObserver.
 */
package app.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

public class Loader2<D> {
    public Context mContext;
    public int mId;
    public OnLoadCompleteListener<D> mListener;
    public boolean mStarted = false;
    public boolean mAbandoned = false;
    public boolean mReset = true;
    public boolean mContentChanged = false;
    public boolean mProcessingChange = false;

    public Loader2(Context context) {
        // Only the application context is kept, not the context passed in.
        mContext = context.getApplicationContext();
    }

    public boolean cancelLoad() {
        AsyncLoader2 loader = (AsyncLoader2) this;
        boolean cancelled = false;
        if (loader.mTask != null) {
            // Cancelling while stopped records a pending change in mContentChanged.
            if (!loader.mStarted) {
                loader.mContentChanged = true;
            }
            // While an earlier cancelled task is still recorded, the current task is dropped
            // without being cancelled, and false is returned.
            if (loader.mCancellingTask != null) {
                // a previous task is still being cancelled; just drop the current one
                loader.mTask = null;
            } else {
                AsyncTask2 task = loader.mTask;
                task.mCancelled.set(true);
                cancelled = task.mFuture.cancel(false);
                if (cancelled) {
                    // A successful cancel needs this to be a CursorLoader2, since the cast below
                    // fails for any other type.
                    loader.mCancellingTask = loader.mTask;
                    CursorLoader2 cursorLoader = (CursorLoader2) loader;
                    synchronized (cursorLoader) {
                        f0.a_2 signal = cursorLoader.cancellationSignal;
                        if (signal != null) {
                            signal.a();
                        }
                    }
                }
                loader.mTask = null;
            }
        }
        return cancelled;
    }

    public void forceLoad() {
        if (mStarted) {
            AsyncLoader2 loader = (AsyncLoader2) this;
            loader.cancelLoad();
            loader.mTask = loader.new LoadTask();
            loader.executePendingTask();
        } else {
            mContentChanged = true;
        }
    }

    public void reset() {
        CursorLoader2 loader = (CursorLoader2) this;
        loader.cancelLoad();
        Cursor cursor = loader.data;
        // The loader owns its cursor, so reset closes it and leaves data null; the flags return to
        // the constructor's values.
        if (cursor != null && !cursor.isClosed()) {
            loader.data.close();
        }
        loader.data = null;
        mReset = true;
        mStarted = false;
        mAbandoned = false;
        mContentChanged = false;
        mProcessingChange = false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(64);
        // With mId 3 the text ends in " id=3}".
        i0.c_2.a(this, sb);
        sb.append(" id=");
        sb.append(mId);
        sb.append("}");
        return sb.toString();
    }

    public interface OnLoadCompleteListener<D> {

    }

    public final class ForceLoadContentObserver extends ContentObserver {

        public ForceLoadContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            forceLoad();
        }
    }

}
