/*
 * Installs a freshly loaded evidence cursor into the list fragment's adapter, closing the cursor
 * it replaces. It then re-selects the ids the fragment saved, and may send an analytics view
 * event. The event goes out once for each time the fragment sets trackPending, and only while the
 * fragment is visible to the user. The event carries the clip count and, for the four known
 * content URIs, a filter name.
 */
package app.evidence.ui;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Arrays;

import androidx.cursoradapter.widget.CursorAdapter;
import analytics.AnalyticsProperty;
import app.history.EvidenceListAdapter;
import com.ixlevik.model.provider.EvidenceContract;

public class CursorLoadedRunnable implements Runnable {
    public final Cursor cursor;
    public final EvidenceListFragment fragment;

    public CursorLoadedRunnable(EvidenceListFragment evidenceListFragment, Cursor cursor2) {
        this.fragment = evidenceListFragment;
        this.cursor = cursor2;
    }

    @Override
    public void run() {
        this.fragment.updateEmptyView();
        CursorAdapter evidenceCursorAdapter = this.fragment.evidenceAdapter;
        // With no adapter, nothing after the empty-view update runs, analytics included.
        if (evidenceCursorAdapter != null) {
            Cursor oldC = evidenceCursorAdapter.swapCursor(this.cursor);
            // swapCursor hands back the old cursor without closing it, so it is closed here.
            if (oldC != null && !oldC.isClosed()) {
                oldC.close();
            }
            EvidenceListAdapter evidenceListAdapter = this.fragment.evidenceAdapter;
            evidenceListAdapter.contentUri = this.fragment.currentUri;
            long[] ids = this.fragment.savedIds;
            // Saved ids are checked one by one and the selection state is refreshed once at the
            // end. A null or empty array leaves the selection untouched.
            if (ids != null && ids.length > 0) {
                evidenceListAdapter.log.debug("check ids: {}", Arrays.toString(ids));
                for (long checkId : ids) {
                    evidenceListAdapter.checkId(checkId);
                }
                ((EvidenceListFragment) evidenceListAdapter.selectionListener).updateSelectionState();
            }
            if (this.fragment.getUserVisibleHint()) {
                EvidenceListFragment evidenceListFragment = this.fragment;
                if (evidenceListFragment.trackPending) {
                    // Cleared before tracking, so later loads send no event until the flag is set
                    // again.
                    evidenceListFragment.trackPending = false;
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(new AnalyticsProperty("Clip Count", Integer.valueOf(this.cursor.getCount())));
                    // A URI matching none of the four adds no Filter property, only the clip
                    // count.
                    if (this.fragment.currentUri.equals(EvidenceContract.CONTENT_URI)) {
                        arrayList.add(new AnalyticsProperty("Filter", "All"));
                    } else if (this.fragment.currentUri.equals(EvidenceContract.VIDEO_URI)) {
                        arrayList.add(new AnalyticsProperty("Filter", "Videos"));
                    } else if (this.fragment.currentUri.equals(EvidenceContract.PHOTO_URI)) {
                        arrayList.add(new AnalyticsProperty("Filter", "Photos"));
                    } else if (this.fragment.currentUri.equals(EvidenceContract.AUDIO_URI)) {
                        arrayList.add(new AnalyticsProperty("Filter", "Audio"));
                    }
                    this.fragment.analytics.track("Evidence List View", arrayList);
                }
            }
        }
    }
}
