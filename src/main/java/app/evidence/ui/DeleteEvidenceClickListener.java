/*
 * Deletes the evidence items checked in the list once the user confirms in the dialog. Each is
 * looked up, deleted and reported to analytics. Those that succeed are then removed from the
 * adapter's checked ids. Deletion is refused, with only a log warning, when the loaded config
 * forbids it. An empty selection shows a toast and deletes nothing.
 */
package app.evidence.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ixlevik.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

import app.capture.Evidence;
import app.evidence.EvidenceMetrics;
import app.history.EvidenceListAdapter;

public final class DeleteEvidenceClickListener implements DialogInterface.OnClickListener {
    public final EvidenceListFragment fragment;

    public DeleteEvidenceClickListener(EvidenceListFragment evidenceListFragment) {
        this.fragment = evidenceListFragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        EvidenceListFragment fragment = this.fragment;
        // The dialog is closed before any check, so it goes away even when nothing is deleted.
        dialogInterface.dismiss();
        fragment.log.info("doRemoveEvidence");
        if (!fragment.configManager.loadConfig().allowDeleteEvidence()) {
            fragment.log.warn("user not allowed to delete evidence but was allowed to try?");
        } else {
            Set<Long> selectedIds = fragment.evidenceAdapter.getCheckedIds();
            if (selectedIds.size() < 1) {
                // Duration 1 is Toast.LENGTH_LONG.
                Toast.makeText(fragment.application, fragment.getString(R.string.alert_no_evidence_removed), 1).show();
            } else {
                Iterator<Long> it = selectedIds.iterator();
                ArrayList arrayList = new ArrayList();
                while (it.hasNext()) {
                    long longValue = it.next().longValue();
                    Evidence evidence = fragment.evidenceLookup.getEvidence(longValue, false);
                    // An id with no evidence is skipped with a warning and stays checked.
                    if (evidence == null) {
                        fragment.log.warn("null evidence selected somehow");
                    } else {
                        fragment.log.info("going to delete evidence id: " + longValue);
                        // A failed delete shows a toast naming the id and leaves that id checked.
                        if (!evidence.delete(fragment.getContext())) {
                            Toast.makeText(fragment.application, fragment.getString(R.string.alert_ev_with_id_could_not_delete, String.valueOf(longValue)), 1).show();
                        } else {
                            fragment.analytics.track("Evidence Deleted", EvidenceMetrics.buildEvidenceMetrics(evidence));
                            arrayList.add(Long.valueOf(longValue));
                        }
                    }
                }
                // Deleted items can no longer stay selected
                if (arrayList.size() > 0) {
                    // Only ids that were deleted are unchecked, e.g. if 3 of 4 succeed, one stays
                    // selected.
                    Long[] removedIds = (Long[]) arrayList.toArray(new Long[1]);
                    EvidenceListAdapter evidenceListAdapter = fragment.evidenceAdapter;
                    evidenceListAdapter.log.info("uncheckIds: {}", Arrays.toString(removedIds));
                    for (Long l : removedIds) {
                        evidenceListAdapter.checkedIds.remove(l);
                    }
                    ((EvidenceListFragment) evidenceListAdapter.selectionListener).updateSelectionState();
                }
            }
        }
    }
}
