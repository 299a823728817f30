/*
 * Shows a long toast on the detail fragment's application context with the playback error's
 * message inserted into the error string.
 */
package app.evidence.ui;

import android.widget.Toast;

import com.ixlevik.R;

public class PlaybackErrorRunnable implements Runnable {
    public final Throwable error;
    public final EvidenceDetailFragment.DetailCallback owner;

    public PlaybackErrorRunnable(EvidenceDetailFragment.DetailCallback callback, Throwable th) {
        this.owner = callback;
        this.error = th;
    }

    @Override
    public void run() {
        // getMessage may be null for some throwables, which is then formatted into the text.
        Toast.makeText(this.owner.fragment.appContext, this.owner.fragment.getString(R.string.error_ev_detail_playback, this.error.getMessage()), 1).show();
    }
}
