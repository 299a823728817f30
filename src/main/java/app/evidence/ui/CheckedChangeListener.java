/*
 * Handles two kinds of checkbox, chosen by the constructor used. For the evidence list's
 * select-all box, checking selects exactly those rows whose upload is not pending or running, and
 * unchecking clears every selection. In either case the fragment's selection state is updated and
 * the list redrawn. For a row checkbox in a selectable list, the item's selection is toggled only
 * when the box and the adapter disagree.
 */
package app.evidence.ui;

import android.database.Cursor;
import android.widget.CompoundButton;

import app.history.EvidenceListAdapter;
import com.ixlevik.model.provider.EvidenceContract;
import ui.selection.SelectableListAdapter;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 means target is an EvidenceListFragment, 1 means a SelectableListAdapter.
     */
    public final int kind;
    public final Object target;

    public CheckedChangeListener(EvidenceListFragment evidenceListFragment) {
        this.kind = 0;
        this.target = evidenceListFragment;
    }

    public CheckedChangeListener(SelectableListAdapter selectableListAdapter) {
        this.kind = 1;
        this.target = selectableListAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            case 0:
                EvidenceListFragment evidenceListFragment = (EvidenceListFragment) this.target;
                // When set, the flag absorbs exactly one callback and is then cleared, so that
                // change neither selects nor clears anything.
                if (evidenceListFragment.suppressCheckChanges) {
                    evidenceListFragment.suppressCheckChanges = false;
                    return;
                } else if (isChecked) {
                    EvidenceListAdapter evidenceListAdapter = evidenceListFragment.evidenceAdapter;
                    Cursor uncheckedCursor = evidenceListAdapter.cursor;
                    evidenceListAdapter.checkCursor(uncheckedCursor);
                    // Clearing first makes the selection equal the eligible set, not add to an
                    // earlier one.
                    evidenceListAdapter.checkedIds.clear();
                    // The scan moves the adapter's shared cursor, so its position is saved here
                    // and restored once the loop ends.
                    int position = uncheckedCursor.getPosition();
                    uncheckedCursor.moveToFirst();
                    // Select every item whose upload is not currently pending or running
                    while (!uncheckedCursor.isAfterLast()) {
                        long id = uncheckedCursor.getLong(evidenceListAdapter.idColumn);
                        EvidenceContract.UploadStatus2 parse = EvidenceContract.UploadStatus2.parse(uncheckedCursor.getString(evidenceListAdapter.statusColumn));
                        if (parse == null || parse == EvidenceContract.UploadStatus2.FAILED || parse == EvidenceContract.UploadStatus2.PAUSED || parse == EvidenceContract.UploadStatus2.CANCELED || parse == EvidenceContract.UploadStatus2.COMPLETE) {
                            evidenceListAdapter.checkId(id);
                        }
                        uncheckedCursor.moveToNext();
                    }
                    uncheckedCursor.moveToPosition(position);
                    ((EvidenceListFragment) evidenceListAdapter.selectionListener).updateSelectionState();
                    evidenceListAdapter.notifyDataSetChanged();
                    return;
                } else {
                    EvidenceListAdapter evidenceListAdapter2 = evidenceListFragment.evidenceAdapter;
                    evidenceListAdapter2.log.trace("uncheckAll");
                    evidenceListAdapter2.checkedIds.clear();
                    ((EvidenceListFragment) evidenceListAdapter2.selectionListener).updateSelectionState();
                    evidenceListAdapter2.notifyDataSetChanged();
                    return;
                }
            default:
                SelectableListAdapter selectableAdapter = (SelectableListAdapter) this.target;
                // The tag must hold the row position as an Integer.
                Integer position2 = (Integer) compoundButton.getTag();
                // Toggling only on a mismatch keeps a box that is set to mirror the current state
                // from flipping the selection back.
                if (isChecked != selectableAdapter.isObjectSelected(selectableAdapter.getItem(position2.intValue()))) {
                    selectableAdapter.toggleSelection(position2);
                    return;
                }
                return;
        }
    }
}
