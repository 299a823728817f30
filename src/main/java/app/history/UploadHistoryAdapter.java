/*
 * Lists the upload history as one row per local calendar day. Each requery starts a HistoryLoader
 * on the thread pool, which queries EvidenceContract.UPLOADED_URI newest first and folds
 * consecutive rows with the same midnight into DayGroups. The loader hands that list back on the
 * main thread to onDataObtained, which swaps it into rows and notifies the list. A content
 * observer registered in the constructor calls requery when that URI changes. getView binds one
 * group: a title with a plural count and the date, then up to three item views and an ellipsis, or
 * every item for the highlighted row, reusing item views already in the row.
 */
package app.history;

import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlevik.R;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.sdk.model.ThrottledContentObserver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.ui.UiUtils;

import app.util.AppUtils;

/**
 * Adapter class for the upload history. Groups uploads by day. Shows up to 3 upload items per
 * day row; the row at the highlighted position shows all items for that day.
 */
public class UploadHistoryAdapter extends BaseAdapter {

    public static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UploadHistoryAdapter.class.getSimpleName());

    /**
     * Order matters: doInBackground reads the cursor by index, so 0 is title, 1 date_uploaded, 2
     * file_size, 3 type and 4 _id.
     */
    public static final String[] COLUMNS =
            new String[]{
                    "title", "date_uploaded", "file_size", "type", "_id"
            };

    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("MM.dd.yyyy", Locale.US);

    /**
     * Requeries on data source updates, throttled.
     */
    public ContentObserver observer;
    public Context context;

    /**
     * Guarded by its own monitor. The loader never touches it: only onDataObtained replaces its
     * contents, and getCount, getItem and getView read it under the same lock.
     */
    public List<DayGroup> rows = new ArrayList<>();
    public final LayoutInflater inflater;

    /**
     * Local midnight of today as of the last updateDayBounds call; yesterdayStartMillis is taken
     * as exactly 24 hours earlier.
     */
    public long dayStartMillis;
    public long yesterdayStartMillis;

    /**
     * Shared by every loader of every adapter; doInBackground only uses it inside the class-level
     * lock.
     */
    public static Calendar calendar = Calendar.getInstance();


    public static class HistoryItem {
        public String title;
        public long size;
        public String type;
    }

    public static class DayGroup {
        /**
         * Local midnight of the group's day in epoch millis, also returned as the row's item id.
         */
        public long dayStart;
        public List<HistoryItem> items;
    }

    /**
     * Asynchronously fetches evidence items upload history
     * from database and groups them into {@link DayGroup}s off-thread.
     * The result is then loaded into {@link UploadHistoryAdapter} on the main thread.
     */
    public static class HistoryLoader extends AsyncTask<Void, Cursor, List<DayGroup>> {

        public final UploadHistoryAdapter adapter;
        public final Context context;

        public HistoryLoader(Context context, UploadHistoryAdapter adapter) {
            this.context = context;
            this.adapter = adapter;
        }

        @Override
        public List<DayGroup> doInBackground(Void... voids) {
            List<DayGroup> dataSource = new ArrayList<>();
            LOG.debug("doInBackground()");
            Cursor c = null;

            try {
                // Lets only one loader of any adapter query and group at a time, so parallel
                // requeries don't interleave their use of the static calendar.
                synchronized (UploadHistoryAdapter.class) {
                    final Uri uri = EvidenceContract.UPLOADED_URI;

                    LOG.debug("querying {} for upload history", uri);
                    c = context.getContentResolver().query(uri,
                            COLUMNS, null, null, "date_uploaded DESC");

                    // group.items stays null until a row is seen, which keeps an empty group out
                    // of the result when the cursor is null or empty.
                    DayGroup group = new DayGroup();

                    // Sort by date DESC order was ensured by query() call.
                    // We can assume we won't get before and after cases
                    // in the same pass.
                    long prevTime = System.currentTimeMillis();
                    int index = 0;

                    // A prevDayStart of 0 stands for no day seen yet, so the first row's day
                    // differs from it and opens the first group; prevTime starts at the current
                    // time, so a row dated in the future logs the order warning.
                    long prevDayStart = 0;

                    if (c != null && c.getCount() > 0) {
                        LOG.debug("|id\t\t|type\t\t|date\t\t|size\t\t|");
                        while (c.moveToNext()) {
                            String title = c.getString(0);
                            long time = c.getLong(1);
                            String type = c.getString(3);
                            long size = c.getLong(2);
                            int id = c.getInt(4);
                            LOG.debug("|{}\t\t|{}\t\t|{}\t\t|{}\t\t|\n", id, type, time, size);

                            // Out-of-order rows are only logged. Grouping compares each row with
                            // the previous row's day alone, so a day that reappears after another
                            // day would open a second group for it.
                            if (prevTime < time) {
                                LOG.warn("sorted descending but previous timestamp is < this, prev: "
                                        + prevTime + " this:" + time + " index: " + index);
                            }

                            // Truncates the upload time to midnight in the default time zone.
                            // Uploads at 09:00 and 15:00 on the same day both give that day's
                            // midnight and share a group, while one at 23:59 the day before gives
                            // a different value and starts the next group.
                            calendar.setTimeInMillis(time);

                            // reset hours
                            calendar.set(Calendar.HOUR_OF_DAY, 0);
                            calendar.set(Calendar.MINUTE, 0);
                            calendar.set(Calendar.SECOND, 0);
                            calendar.set(Calendar.MILLISECOND, 0);

                            long dayStart = calendar.getTimeInMillis();

                            // A change of day closes the current group, if it has items, and
                            // starts a fresh one; for the first row the empty group object is
                            // reused instead of being added.
                            if (prevDayStart != dayStart) {
                                LOG.debug("new day start time {}", dayStart);
                                prevDayStart = dayStart;

                                // start of a new day row group
                                if (group.items != null) {
                                    dataSource.add(group);
                                    group = new DayGroup();
                                }

                                group.dayStart = dayStart;

                                // new list of rows
                                group.items = new ArrayList<>();
                            }

                            HistoryItem row = new HistoryItem();
                            row.size = size;
                            row.title = title;
                            row.type = type;
                            group.items.add(row);

                            prevTime = time;
                            ++index;
                        }
                    }

                    // The last group is never closed inside the loop, so it is added here.
                    if (group.items != null && group.items.size() > 0) {
                        dataSource.add(group);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even if the query or the grouping throws.
                if (c != null) {
                    c.close();
                }
            }
            return dataSource;
        }

        @Override
        public void onPostExecute(List<DayGroup> dayGroups) {
            // Runs on the main thread, so rows only change there; when several loaders are in
            // flight, the last one to finish decides the contents.
            adapter.onDataObtained(dayGroups);
        }
    }


    /**
     * Keeps the application context for resources and the resolver, while views are inflated
     * through the context passed in. The day bounds and the first requery run before the observer
     * is registered, and requery calls updateDayBounds again.
     */
    public UploadHistoryAdapter(Context context) {
        this.context = context.getApplicationContext();
        inflater = LayoutInflater.from(context);

        // attach listener to update data on sdk data source updates.
        observer = new ThrottledContentObserver(new Handler(), 1000) {

            @Override
            public void onChangeAndTimeoutExpired(boolean selfChange) {
                requery();
            }
        };

        updateDayBounds();
        requery();

        // notifyForDescendants is false, so only changes notified for UPLOADED_URI itself trigger
        // a requery.
        this.context.getContentResolver().registerContentObserver(
                EvidenceContract.UPLOADED_URI, false, observer);
    }

    @Override
    public DayGroup getItem(int position) {
        synchronized (rows) {
            return rows.get(position);
        }
    }

    /**
     * -1 matches no row, so by default every row is capped at three items; the field is only read
     * in getView, so a new value takes effect on the next bind.
     */
    public int highlightedPosition = -1;

    /**
     * Each call refreshes the day bounds and starts a new loader; earlier loaders are not
     * cancelled, so overlapping calls each deliver a result through onDataObtained.
     */
    public void requery() {
        LOG.debug("requery()");
        updateDayBounds();
        HistoryLoader loader = new HistoryLoader(context, this);
        boolean debugMode = AppUtils.isDebugMode;
        loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void updateDayBounds() {
        // set bounds for what we consider today and yesterday

        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        dayStartMillis = today.getTimeInMillis();
        yesterdayStartMillis =
                today.getTimeInMillis() - TimeUnit.DAYS.toMillis(1);

        LOG.debug("Today: {} yesterday: {}", new Date(dayStartMillis), new Date(yesterdayStartMillis));
    }

    @Override
    public int getCount() {
        synchronized (rows) {
            return rows.size();
        }
    }

    @Override
    public long getItemId(int position) {
        // The group's midnight works as an id that stays the same for a day across requeries, even
        // when its position shifts.
        return rows.get(position).dayStart;
    }

    /**
     * Called from onPostExecute on the main thread; the new groups are copied in under the lock
     * before notifyDataSetChanged triggers the redraw.
     */
    private void onDataObtained(List<DayGroup> dataSource) {
        LOG.debug("onDataObtained()");

        synchronized (rows) {
            rows.clear();
            rows.addAll(dataSource);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.evidence_history_row, parent, false);
        }

        synchronized (rows) {

            // getItem takes the rows lock again, and Java monitors are reentrant, so this does not
            // block.
            final DayGroup row = getItem(position);

            final TextView date = convertView.findViewById(R.id.Date);

            Resources resources = context.getResources();

            int items = row.items.size();

            // The count is passed twice: once to pick the plural form and once as the format
            // argument.
            String quantifier = resources
                    .getQuantityString(R.plurals.n_items, items, items);

            date.setText(Html.fromHtml(resources
                    .getString(R.string.upload_history_row_title_before_yesterday,
                            quantifier, DATE_FORMAT.format(new Date(row.dayStart)))));

            final ViewGroup layout = (ViewGroup) convertView.findViewById(R.id.ResultsList);

            int displayedItems = items;
            int maxItems = 3;
            boolean showEllipses = false;

            int existingViews = layout.getChildCount();

            // With maxItems 3, a group of 5 items that is not highlighted shows 3 items and the
            // ellipsis, and shows all 5 when highlighted; a group of 2 shows both either way.
            if (position == highlightedPosition || items <= maxItems) {
                // Show all items for the selected or if items are already less than max allowed
                // to display on the list.

            } else {
                displayedItems = maxItems;
                showEllipses = true;
            }

            // Handles child views left over from a larger earlier bind: those up to index 10 are
            // hidden for later reuse, and any beyond index 10 are removed. removeViewAt(i--)
            // followed by ++i keeps i in place, so the child that shifts into that slot is checked
            // next. With 14 children and 3 displayed, indices 3 to 10 are hidden and the last 3
            // are removed, leaving 11.
            if (existingViews > displayedItems) {
                int i = displayedItems;
                while (i < layout.getChildCount()) {
                    if (i > 10) {
                        layout.removeViewAt(i--);
                    } else {
                        layout.getChildAt(i).setVisibility(View.GONE);
                    }

                    ++i;
                }

            }

            TextView ellipses = (TextView) convertView.findViewById(R.id.Ellipses);
            ellipses.setVisibility(showEllipses ? View.VISIBLE : View.GONE);
            // The ellipsis carries the row position as its tag.
            ellipses.setTag(position);

            for (int i = 0; i < displayedItems; ++i) {
                ViewGroup item = null;

                // Children below existingViews are reused, including ones hidden by an earlier
                // bind, which is why visibility is reset to VISIBLE below; any further views are
                // inflated and appended.
                if (i < existingViews) {
                    // item views has already been created for this list item
                    // use them and update their values with concrete data
                    item = (ViewGroup) layout.getChildAt(i);
                } else {
                    item = (ViewGroup) inflater.inflate(R.layout.evidence_history_item, layout, false);
                    layout.addView(item);
                }

                item.setVisibility(View.VISIBLE);

                HistoryItem pathRow = row.items.get(i);

                TextView titleAndDate = item.findViewById(R.id.TitleAndDate);
                TextView sizeAndType = item.findViewById(R.id.SizeAndType);


                titleAndDate.setText(pathRow.title);
                sizeAndType.setText(UiUtils.formatFileSizeAndType(pathRow.size, pathRow.type, context));
            }
        }
        return convertView;
    }

}
