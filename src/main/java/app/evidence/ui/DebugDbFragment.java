/*
 * Shows the raw rows of one of three content sources in a debug list: the upload queue, the
 * evidence database or the uploaded items. A spinner picks the source and stores its index in
 * currentList. Each change, resume or becoming visible requeries and swaps the cursor, closing the
 * old one. The index survives recreation through the saved-state bundle. The layout and row views
 * are built in code, and each row lists every column as a label and value pair.
 */
package app.evidence.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.ListFragment;

import com.ixlevik.R;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.model.provider.UploadQueueProvider;

import dagger.android.support.AndroidSupportInjection;

import javax.inject.Inject;

import app.capture.EvidenceRepository;
import evidence.db.UploadQueueHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DebugDbFragment extends ListFragment implements AdapterView.OnItemSelectedListener {
    @Inject
    public UploadQueueHelper uploadQueueSource;
    @Inject
    public EvidenceRepository evidenceSource;
    public CursorAdapter cursorAdapter;
    public Spinner spinner;
    /**
     * Index of the spinner entry, 0 to 2, in the order added to the spinner's adapter;
     * reloadCursor maps it to a query.
     */
    public int currentList = 0;
    public final Logger log = LoggerFactory.getLogger("DebugDbFragment");

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the injected sources are set before the
        // fragment's later callbacks run.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout v = new LinearLayout(container.getContext());
        v.setBackgroundColor(Color.WHITE);
        v.setOrientation(LinearLayout.VERTICAL);

        // The container's own LayoutParams object is set to fill both directions and reused as the
        // root's params.
        ViewGroup.LayoutParams params = container.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;

        v.setLayoutParams(params);

        spinner = new Spinner(container.getContext());
        spinner.setBackgroundColor(Color.WHITE);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(container.getContext(), R.layout.support_simple_spinner_dropdown_item);
        arrayAdapter.add("Upload Queue");
        arrayAdapter.add("Evidence DB");
        arrayAdapter.add("Uploaded items");

        spinner.setOnItemSelectedListener(this);
        spinner.setAdapter(arrayAdapter);
        spinner.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(container.getContext());
        // ListFragment looks up its list by android.R.id.list, so setListAdapter works on this
        // view.
        listView.setId(android.R.id.list);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        v.addView(spinner);
        v.addView(listView);

        // Starts with no cursor; with the flag false the adapter does not requery by itself, and
        // data arrives only through reloadCursor.
        cursorAdapter = new CursorAdapter(getActivity().getApplicationContext(), null, false) {
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                LinearLayout layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.VERTICAL);
                return layout;
            }


            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                LinearLayout layout = (LinearLayout) view;
                // Recycled row views still hold the previous record's rows, so they are emptied
                // before rebuilding.
                layout.removeAllViews();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 0, 0, 0);

                // One "column: value" row per column of the current record
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    LinearLayout innerLayout = new LinearLayout(context);
                    innerLayout.setOrientation(LinearLayout.HORIZONTAL);

                    TextView label = new TextView(context);
                    label.setText(cursor.getColumnName(i) + ": \t\t");

                    TextView value = new TextView(context);
                    value.setLayoutParams(params);
                    // Every column is read as a string, whatever its stored type.
                    value.setText(cursor.getString(i));

                    innerLayout.addView(label);
                    innerLayout.addView(value);

                    layout.addView(innerLayout);
                }
            }
        };
    setListAdapter(cursorAdapter);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // On recreation the saved index is restored and the spinner moved to it so the shown entry
        // matches the list.
        if (savedInstanceState != null) {
            currentList = savedInstanceState.getInt("mCurrentList", 0);
            spinner.setSelection(currentList);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadCursor();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mCurrentList", currentList);
    }

    /**
     * Index 0 queries the upload queue and 1 the evidence content; any other value falls through
     * to the uploaded items. A null result is logged as nothing and leaves the list empty.
     */
    public void reloadCursor() {
        Cursor c = null;
        if (currentList == 0) {
            c = uploadQueueSource.resolver.query(UploadQueueProvider.BASE_URI, null, null, null, null);
        } else  if (currentList == 1) {
            c = evidenceSource.contentResolver.query(EvidenceContract.CONTENT_URI, null, null, null, null);
        } else {
            c = evidenceSource.contentResolver.query(EvidenceContract.UPLOADED_URI, null, null, null, null);
        }

        if (c != null)
            log.info("found {} rows ", c.getCount());

        // The replaced cursor is closed here because swapCursor does not close it.
        Cursor oldC = cursorAdapter.swapCursor(c);
        if (oldC != null && !oldC.isClosed()) {
            oldC.close();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the adapter is null, which is why setUserVisibleHint checks it before
        // reloading.
        spinner = null;
    setListAdapter(null);
        Cursor oldC = cursorAdapter.swapCursor(null);
        if (oldC != null && !oldC.isClosed()) {
            oldC.close();
        }
        cursorAdapter = null;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner position becomes the list index directly.
        currentList = position;
        reloadCursor();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes before the view exists, or after it is destroyed, do not query.
        if (isVisibleToUser && cursorAdapter != null) {
            reloadCursor();
        }
    }
}
