/*
 * Binds the evidence cursor's rows to list items and tracks which rows the user has checked.
 * checkCursor looks up the column indexes once per cursor, from the constructor and from
 * swapCursor, and bindView reads through them, showing a default for any missing optional column.
 * The checked ids live in one set shared by the check box listeners, the getters and the callers.
 * A content observer on the upload queue calls notifyDataSetChanged so status text and check box
 * states are bound again.
 */
package app.history;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import app.capture.Evidence;
import app.capture.EvidenceRepository;

import com.ixlevik.EvidenceManager;
import com.ixlevik.R;
import com.ixlevik.model.provider.EvidenceContract.UploadStatus2;
import com.ixlevik.model.provider.UploadQueueProvider;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.ThrottledContentObserver;
import com.ixlevik.sdk.model.config.CaptureConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The evidence list's rows: one per evidence row of the cursor, with a check box for the
 * multi-select. Rows whose upload is queued or running cannot be checked. Upload queue changes
 * redraw the rows, at most once a second.
 */
public class EvidenceListAdapter extends CursorAdapter {

    /**
     * Told whenever the checked rows change.
     */
    public interface Callbacks {
        /**
         * Called by the check box listener after each user toggle; checkId does not call it.
         */
        void updateSelectionState();
    }

    /**
     * Every column of the evidence provider's rows except the "_count" aggregate.
     */
    public static final String[] PROJECTION = new String[]{
            "_id", "captured", "case_id", "category", "external_evidence_id", "created", "date_added",
            "title", "hidden", "imported", "media_location", "type", "uploaded", "upload_error_code",
            "file_content_type", "duration", "date_uploaded", "external_sync_status", "latitude",
            "longitude", "marked_for_transcription", "file_hash", "hash_type", "file_size",
            "ready_state", "unique_key", "audit_deletion_msg_sent", "up_id", "date_upload_completed",
            "date_upload_started", "percent_complete", "upload_status", "server_upload_id"};

    public final Logger log = LoggerFactory.getLogger("EvidenceListAdapter");
    public final EvidenceManager evidenceManager;
    public final EvidenceRepository repository;
    public final MobileConfigManager<CaptureConfig> configManager;
    public final ContentResolver contentResolver;
    public final Callbacks selectionListener;
    /**
     * Keeps insertion order. Ids are not cleared when the cursor changes, so a checked row that
     * leaves the cursor stays in the set.
     */
    public final Set<Long> checkedIds = new LinkedHashSet<>();
    public final ThrottledContentObserver registeredDataObserver;
    public final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    public Cursor cursor;
    public int idColumn = -1;
    /**
     * Each index is -1 when the current cursor lacks that column, and bindView then shows a
     * default instead of reading it.
     */
    public int statusColumn = -1;
    public int titleColumn = -1;
    public int typeColumn = -1;
    public int capturedColumn = -1;
    public int percentColumn = -1;
    public Uri contentUri;

    public EvidenceListAdapter(EvidenceManager evidenceManager, EvidenceRepository repository, Context context,
            Cursor cursor, Callbacks callbacks, MobileConfigManager<CaptureConfig> configManager, int flags) {
        super(context, cursor, flags);
        this.evidenceManager = evidenceManager;
        this.repository = repository;
        this.configManager = configManager;
        this.selectionListener = callbacks;
        this.contentResolver = context.getContentResolver();
        // Runs after super so the indexes match the starting cursor. A null cursor leaves them all
        // -1.
        checkCursor(cursor);

        // The main-looper Handler keeps notifyDataSetChanged on the UI thread.
        registeredDataObserver = new ThrottledContentObserver(new Handler(Looper.getMainLooper()), 1000) {
            @Override
            public void onChangeAndTimeoutExpired(boolean selfChange) {
                notifyDataSetChanged();
            }
        };
        // notifyForDescendants is true, so a change to any URI under the queue's base URI also
        // triggers the observer.
        contentResolver.registerContentObserver(UploadQueueProvider.BASE_URI, true, registeredDataObserver);
    }

    /**
     * Keeps cursor and its column indexes for the given cursor; null clears them.
     */
    public final void checkCursor(Cursor c) {
        cursor = c;
        if (c == null) {
            idColumn = statusColumn = titleColumn = typeColumn = capturedColumn = percentColumn = -1;
            return;
        }
        // Only _id is required: a cursor without it throws IllegalArgumentException here, while
        // the other columns may be missing.
        idColumn = c.getColumnIndexOrThrow("_id");
        statusColumn = c.getColumnIndex("upload_status");
        titleColumn = c.getColumnIndex("title");
        typeColumn = c.getColumnIndex("type");
        capturedColumn = c.getColumnIndex("captured");
        percentColumn = c.getColumnIndex("percent_complete");
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // CursorAdapter.changeCursor also goes through swapCursor, so this keeps the indexes in
        // step for both. The old cursor is returned unclosed.
        Cursor old = super.swapCursor(newCursor);
        checkCursor(newCursor);
        return old;
    }

    public final void checkId(long id) {
        // Adds without calling updateSelectionState. The check box shows the change on the next
        // bind.
        checkedIds.add(id);
    }

    public final Set<Long> getCheckedIds() {
        // Returns the live set, so changes made through it alter the adapter's selection directly.
        return checkedIds;
    }

    /**
     * A copy of the checked ids, so the caller may change the selection while it goes through
     * them.
     */
    public final Set<Long> getSelectedIds() {
        return new HashSet<>(checkedIds);
    }

    public final boolean hasSelection() {
        return !checkedIds.isEmpty();
    }

    /**
     * A row can be checked unless its upload is queued, waiting or running.
     */
    public static boolean isSelectable(UploadStatus2 status) {
        // PENDING, IN_PROGRESS, FILE_MISSING_OR_NOT_READABLE and any other unlisted value return
        // false. A null status, which bindView passes when the status column is missing, counts as
        // selectable.
        return status == null || status == UploadStatus2.FAILED || status == UploadStatus2.PAUSED
                || status == UploadStatus2.CANCELED || status == UploadStatus2.COMPLETE;
    }

    @Override
    public View newView(Context context, Cursor c, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.evidence_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor c) {
        // Final so the listener below keeps this row's id even after the view is reused for
        // another row.
        final long id = c.getLong(idColumn);
        UploadStatus2 status = statusColumn >= 0 ? UploadStatus2.parse(c.getString(statusColumn)) : null;

        TextView title = view.findViewById(R.id.evidence_row_title);
        title.setText(titleColumn >= 0 ? c.getString(titleColumn) : null);

        String type = typeColumn >= 0 ? c.getString(typeColumn) : null;
        String typeName = type == null ? "" : Evidence.MediaType.parse(type).getCapitalizedName();
        // The captured value is read as epoch milliseconds. Without that column the date part is
        // empty.
        String date = capturedColumn >= 0 ? dateFormat.format(new Date(c.getLong(capturedColumn))) : "";
        TextView details = view.findViewById(R.id.evidence_row_details);
        details.setText(context.getString(R.string.ev_row_details, date, typeName));

        TextView statusView = view.findViewById(R.id.evidence_row_status);
        String statusText = statusText(context, status, percentColumn >= 0 ? c.getInt(percentColumn) : 0);
        statusView.setText(statusText);
        statusView.setVisibility(statusText == null ? View.GONE : View.VISIBLE);

        CheckBox check = view.findViewById(R.id.evidence_row_check);
        // The listener must be cleared before setChecked. On a reused view the old listener still
        // holds the previous row's id, and setChecked would fire it, adding or removing the wrong
        // id and calling updateSelectionState.
        check.setOnCheckedChangeListener(null);
        check.setEnabled(isSelectable(status));
        // A row checked before its upload started stays checked but disabled, since the enabled
        // and checked states come from different sources.
        check.setChecked(checkedIds.contains(id));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    checkedIds.add(id);
                } else {
                    checkedIds.remove(id);
                }
                log.debug("row {} checked: {}", id, isChecked);
                selectionListener.updateSelectionState();
            }
        });
    }

    public static String statusText(Context context, UploadStatus2 status, int percent) {
        if (status == null) {
            return null;
        }
        switch (status) {
            case PENDING:
                return context.getString(R.string.ev_row_status_pending);
            case IN_PROGRESS:
                // The percent fills the string's format argument, so 42 gives the in-progress text
                // with 42 in it.
                return context.getString(R.string.ev_row_status_in_progress, percent);
            case PAUSED:
                return context.getString(R.string.ev_row_status_paused);
            case COMPLETE:
                return context.getString(R.string.ev_row_status_complete);
            case CANCELED:
                return context.getString(R.string.ev_row_status_canceled);
            case FAILED:
                return context.getString(R.string.ev_row_status_failed);
            case FILE_MISSING_OR_NOT_READABLE:
                return context.getString(R.string.ev_status_file_unreadable);
            // Every value not matched above shows the waiting text.
            default:
                return context.getString(R.string.ev_row_status_waiting);
        }
    }
}
