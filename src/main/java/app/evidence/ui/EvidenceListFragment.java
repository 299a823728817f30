/*
 * Shows the user's captured evidence as a list and lets them select, upload or remove items. The
 * home activity's drawer picks a position, and updateListAdapter maps it through CONTENT_URIS to a
 * Uri and to one of two adapters: a cursor adapter fed by loader 111, or an upload history adapter
 * that requeries itself. Row checks live in the evidence adapter, and updateSelectionState turns
 * them into the select-all box state and the sliding action bar. doUploadSelected validates each
 * checked item and queues the valid ones, while config updates refresh the auto-upload banner and
 * reload the list. homeActivity is set in onViewCreated and cleared in onDestroy, and most loading
 * work only runs while it is set.
 */
package app.evidence.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.viewbinding.ViewBindings;

import com.tellevel.mobile.sdk.ui_components.NavBarLayout;
import com.ixlevik.CaptureApplication;
import com.ixlevik.EvidenceManager;
import com.ixlevik.R;
import com.ixlevik.activity.EvidenceDetailActivity;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.ModelError;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.model.config.MobileConfig;
import com.ixlevik.uploader.JesterUploadManagerService;

import app.history.EvidenceListAdapter;
import app.history.UploadHistoryAdapter;
import analytics.Analytics;
import analytics.AnalyticsProperty;
import binding.EvidenceListViews;
import binding.ListHeaderViews;
import app.camera.ClickDispatcher2;
import app.camera.ClickDispatcher;
import app.camera.ClickHandler;
import app.capture.CaptureConfigValidator;
import app.capture.Evidence;
import app.capture.EvidenceRepository;
import state.ServiceStates;
import app.network.TaskRunnable;
import app.ui.AlertDialogFragment;
import app.ui.NavBar;
import app.upload.UploadDelegator;

import dagger.android.support.AndroidSupportInjection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Lifecycle order matters here: onAttach injects the fields, onCreateView binds the layout into
 * views, and onViewCreated builds headerViews and only then wires the adapters, because
 * setListAdapter and updateAutoUploadBanner both dereference headerViews.
 */
public class EvidenceListFragment extends ListFragment
        implements MobileConfigManager.ConfigListener,
        LoaderManager.LoaderCallbacks<Cursor>,
        EvidenceListAdapter.Callbacks,
        NavBar.NavBarClickListener {
    /**
     * Indexed by the drawer adapter's selectedPosition in updateListAdapter, so position 0 lists
     * all evidence and position 4 the upload history; changing the order changes which list each
     * drawer row opens, and a position past the end would throw.
     */
    public static final Uri[] CONTENT_URIS = new Uri[]{
            EvidenceContract.CONTENT_URI,
            EvidenceContract.PHOTO_URI,
            EvidenceContract.VIDEO_URI,
            EvidenceContract.AUDIO_URI,
            EvidenceContract.UPLOADED_URI,
    };
    /**
     * Keys into the saved Bundle. onSaveInstanceState writes the requery flag and the selected
     * ids, and onViewCreated reads all four back, with -1 as the default for the id and position.
     */
    private static final String KEY_NEEDS_REQUERY = "mNeedsRequery";
    private static final String KEY_IDS = "ids";
    private static final String KEY_CURRENT_ID = "mCurrentId";
    private static final String KEY_CURRENT_POS = "mCurrentPos";
    /**
     * Request codes matched in onActivityResult; any other code falls through to the superclass.
     */
    private static final int REQUEST_LOGIN_TO_UPLOAD = 10;
    private static final int REQUEST_LOCATE_EVIDENCE = 12;
    public final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("EvidenceListFragment");
    /**
     * The injected fields stay null until AndroidSupportInjection.inject runs in onAttach.
     */
    @Inject
    public EvidenceManager repository;
    @Inject
    public EvidenceRepository evidenceLookup;
    @Inject
    public CaptureConfigValidator uploader;
    @Inject
    public UploadDelegator uploadScheduler;
    @Inject
    public MobileConfigManager<CaptureConfig> configManager;
    @Inject
    public Analytics analytics;

    /**
     * The Uri that the loader queries and the title follows; it starts null, and updateListAdapter
     * only re-sets the adapter and title when the drawer's Uri differs from it.
     */
    public Uri currentUri;
    public EvidenceListAdapter evidenceAdapter;
    public UploadHistoryAdapter historyAdapter;
    public EvidenceListViews views;
    public ListHeaderViews headerViews;
    /**
     * Always one of evidenceAdapter or historyAdapter once updateListAdapter has run; the code
     * compares it by identity to choose between the loader and a history requery.
     */
    public BaseAdapter listAdapter;
    public CaptureApplication application;
    public NavBar toolbar;
    /**
     * Set in onViewCreated and cleared in onDestroy; a null value makes changeCursor defer,
     * startLoadingIfVisible and updateListAdapter do nothing, and the drawer observer stop
     * posting.
     */
    public HomeActivity homeActivity;
    /**
     * -1 means no detail screen is open; a restored value of 0 or more makes onViewCreated reopen
     * the detail screen.
     */
    public long currentId = -1L;
    /**
     * Raised by changeCursor when there is no activity yet, so the next startLoadingIfVisible
     * restarts the loader instead of reattaching stale data; it is also saved and restored across
     * recreation.
     */
    public boolean needsRequery = false;
    /**
     * The measured nav bar height in pixels, which is also the distance the action bar slides in
     * animateHeader.
     */
    public int headerHeight;
    /**
     * True from onViewCreated or onCreateLoader until onLoadFinished; while it is true
     * updateEmptyView shows the loading text.
     */
    public boolean loading = false;
    /**
     * True after animateHeader has slid the action bar into view, and false after it has slid it
     * away; it stops the same animation from running twice in a row.
     */
    public boolean headerHidden = false;
    /**
     * Selected ids restored from the saved Bundle; null when none were saved, because
     * onSaveInstanceState skips an empty selection.
     */
    public long[] savedIds;
    /**
     * Raised right before updateSelectionState changes the select-all box from code; the box's
     * change listener is built with this fragment.
     */
    public boolean suppressCheckChanges = false;
    /**
     * Registered on the drawer adapter in onViewCreated and unregistered in onDestroyView.
     */
    public DataSetObserver dataObserver = new DrawerObserver(this);

    /**
     * Follows the home screen's drawer: a new filter reloads the list.
     */
    public static class DrawerObserver extends DataSetObserver {
        /**
         * Held so that onChanged can reach the fragment's activity.
         */
        public final EvidenceListFragment fragment;

        public DrawerObserver(EvidenceListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onChanged() {
            if (fragment.homeActivity != null) {
                // runOnUiThread runs the task at once when called on the main thread and otherwise
                // posts it there.
                fragment.homeActivity.runOnUiThread(new TaskRunnable(this));
            }
        }
    }
    /**
     * Allows one "Evidence List View" analytics event for the history list; updateListAdapter
     * clears it after tracking, and onViewCreated and setUserVisibleHint arm it again.
     */
    public boolean trackPending = false;
    /**
     * Marks that startLoadingIfVisible has already loaded for the current visible period; it is
     * reset when the fragment is hidden or destroyed, so the next visible resume loads again.
     */
    public boolean animationsStarted;

    @Override
    public void onListItemClick(ListView l, View v, int pos, long id) {
        log.debug("onListItemClick, item clicked with id {}", id);
        if (id > 0 && listAdapter == evidenceAdapter) {
            openEvidenceDetail(pos, id);
        } else if (listAdapter == historyAdapter) {
            // Shifts past the header row. For example, tapping list position 3 highlights history
            // row 2, and tapping it again resets the highlight to -1.
            int realPos = pos - 1;
            if (realPos == historyAdapter.highlightedPosition) {
                historyAdapter.highlightedPosition = -1;
            } else {
                historyAdapter.highlightedPosition = realPos;
            }
            historyAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListAdapter(ListAdapter adapter) {
        super.setListAdapter(adapter);
        if (adapter != null && adapter == evidenceAdapter) {
            headerViews.selectAllItems.setVisibility(View.VISIBLE);
        } else {
            headerViews.selectAllItems.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log.debug("onActivityResult({}, {}, {})", requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATE_EVIDENCE:
                if (resultCode == Activity.RESULT_OK) {
                    // After a successful locate, the selection is cleared.
                    uncheckAll();
                }
                return;
            case REQUEST_LOGIN_TO_UPLOAD:
                log.debug("::onLoginResult");
                if (resultCode == Activity.RESULT_OK) {
                    views.uploadEvidenceButton.setEnabled(true);
                    doUploadSelected();
                } else {
                    views.uploadEvidenceButton.setEnabled(true);
                    Toast.makeText(application,
                            getString(R.string.alert_cannot_upload_without_internet),
                            Toast.LENGTH_LONG)
                            .show();
                }
                return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs at most once per visible period, and only once the activity is known. updateListAdapter
     * runs first so the identity checks in initLoader and restartLoader see the right adapter.
     */
    public final void startLoadingIfVisible() {
        if (getUserVisibleHint() && !animationsStarted && homeActivity != null) {
            updateListAdapter();

            // A deferred change from changeCursor forces a fresh query; otherwise initLoader
            // reattaches any loader that already exists.
            if (needsRequery) {
                restartLoader();
            } else {
                initLoader();
            }

            toolbar.setTitle(getListTitle());
            animationsStarted = true;
        }
    }

    /**
     * Reloads at once when the activity is attached; otherwise it leaves needsRequery set for
     * startLoadingIfVisible to act on later.
     */
    public final void changeCursor() {
        log.debug("changeCursor");

        if (homeActivity != null) {
            needsRequery = false;
            restartLoader();
        } else {
            needsRequery = true;
        }
    }

    /**
     * Validates each checked item, shows at most one error dialog for the whole batch, queues
     * every pending item that passed all checks, then clears the selection.
     */
    public final void doUploadSelected() {
        log.debug("doUploadSelected");

        Set<Long> selectedIds = evidenceAdapter.getSelectedIds();

        Iterator<Long> iterator = selectedIds.iterator();

        // The analytics event records how many items were selected, not how many end up queued.
        AnalyticsProperty clip_count = new AnalyticsProperty("Items", selectedIds.size());
        AnalyticsProperty filter = new AnalyticsProperty("Button", "Evidence List");
        AnalyticsProperty serviceState = new AnalyticsProperty("Service State",
                ServiceStates.nameOf(JesterUploadManagerService.serviceState));
        List<AnalyticsProperty> properties = Arrays.asList(clip_count, filter, serviceState);
        analytics.track("Upload Clicked", properties);

        // The ids are copied here, before uncheckAll below clears the adapter's checked ids, and
        // the copy drives the removals at the end.
        Long[] markAsDisabledList = selectedIds.toArray(new Long[0]);
        log.debug("about to pass evidence IDs for upload {}", Arrays.toString(markAsDisabledList));

        List<Long> ready = new ArrayList<>();
        List<ModelError> error = new ArrayList<>();

        while (iterator.hasNext()) {
            long id = iterator.next();

            Evidence clip = evidenceLookup.getEvidence(id, false);

            // An id with no stored evidence is skipped and adds no error, so it neither blocks the
            // upload nor shows a message.
            if (clip == null) {
                log.warn("evidence id {} missing while attempting to upload.", id);
                continue;
            }

            CaptureConfigValidator validator = uploader;
            Resources resources = getResources();
            List<ModelError> errors = new ArrayList<>();
            // Run each of the three checks, collecting every error instead of stopping at the first
            for (int check = 0; check < 3; check++) {
                try {
                    if (check == 0) {
                        validator.validateEvidenceId(clip.caseId);
                    } else if (check == 1) {
                        validator.validateCategory(clip.getCategories());
                    } else {
                        clip.validate(resources);
                    }
                } catch (ModelError e) {
                    errors.add(e);
                }
            }

            // Errors from every item are pooled so one dialog can cover the batch.
            error.addAll(errors);
            // An item is queued only if it is pending and passed all three checks. A pending item
            // that fails is only reported through the dialog, and a non-pending item shows a toast
            // of its own. For example, with three items where A is pending and valid, B is pending
            // with a bad category and C is not pending, only A is queued, B's error goes to the
            // dialog and C shows a toast.
            if (clip.isPendingUpload() && errors.size() == 0) {
                ready.add(id);
            } else if (!clip.isPendingUpload()) {
                Toast.makeText(getActivity(),
                        getString(R.string.error_not_ready_to_upload),
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }

        uncheckAll();

        // One dialog covers every error. If every ModelError equals the first, its own message is
        // shown; if any differs, the loop stops at the first that differs and a general message is
        // shown. Two items that both fail the same check therefore show that one message.
        if (error.size() > 0) {
            ModelError first = error.get(0);
            boolean different = false;

            for (ModelError next : error) {
                different |= !next.equals(first);
                if (different) {
                    break;
                }
            }

            if (different) {
                showError(getString(R.string.ev_list_multiple_errors_prevent_upload_msg));
            } else {
                showError(first.msg);
            }
        }

        // When nothing passed, this returns after the dialog and the cleared selection, so nothing
        // is queued.
        if (ready.size() < 1) {
            return;
        }

        // Unboxes the ready ids, in their order, into the primitive array that queue takes.
        long[] ids = new long[ready.size()];

        for (int i = 0; i < ready.size(); ++i) {
            ids[i] = ready.get(i);
        }

        uploadScheduler.queue(ids);
        views.uploadEvidenceButton.setEnabled(true);
        EvidenceListAdapter adapter = evidenceAdapter;
        adapter.log.debug("markIdAsDisabled function call.");
        // Removes every id that was checked at the start, queued or not, from the adapter's
        // checked set before it redraws.
        for (Long disabledId : markAsDisabledList) {
            adapter.checkedIds.remove(disabledId);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onConfigUpdated(MobileConfig config) {
        // The cast holds because configManager is typed for CaptureConfig; the banner is refreshed
        // before the list reloads.
        CaptureConfig captureConfig = (CaptureConfig) config;
        log.info("configChanged()");
        updateAutoUploadBanner(captureConfig);
        restartLoader();
    }

    /**
     * Falls back to the activity intent's data when currentUri is still null; updateListAdapter
     * writes currentUri into that intent, so the filter survives until the fragment picks it up
     * again. With no activity, or a Uri that matches none of the five, the title for all evidence
     * is returned.
     */
    public final String getListTitle() {
        String result = getString(R.string.evidence_list_title_all);

        if (getActivity() != null) {
            Uri currentUri = this.currentUri != null
                    ? this.currentUri
                    : getActivity().getIntent().getData();

            if (EvidenceContract.CONTENT_URI.equals(currentUri)) {

                result = getString(R.string.evidence_list_title_all);

            } else if (EvidenceContract.PHOTO_URI.equals(currentUri)) {

                result = getString(R.string.evidence_list_title_photos);

            } else if (EvidenceContract.VIDEO_URI.equals(currentUri)) {

                result = getString(R.string.evidence_list_title_videos);

            } else if (EvidenceContract.AUDIO_URI.equals(currentUri)) {

                result = getString(R.string.evidence_list_title_audio);

            } else if (EvidenceContract.UPLOADED_URI.equals(currentUri)) {

                result = getString(R.string.evidence_list_title_history);
            }
        }

        return result;
    }

    @Override
    public void onNavItemPress(View view, int position) {
        if (position == 1) {
            homeActivity.setPagerItem(true);
        } else if (position == 2) {
            homeActivity.drawerLayout.openDrawer(homeActivity.drawerList);
        }
    }

    @Override
    public void onNavItemClick(View view, int position) {
    }

    /**
     * The history adapter has no loader, so this only acts while the evidence adapter is shown.
     */
    public final void initLoader() {
        if (listAdapter != null && listAdapter == evidenceAdapter) {
            log.debug("initLoader()");
            // Loader id 111 is used by initLoader, restartLoader and onDestroy, so all three must
            // keep the same value. An existing loader is reattached instead of created again.
            LoaderManager.getInstance(this).initLoader(111, null, this);
        }
    }

    /**
     * The action bar follows whether anything is checked, and the select-all box follows whether
     * the checked count equals the row count. With 5 rows and 5 checked the box is checked, and
     * unchecking one makes 4 ≠ 5 so it is cleared; an empty list with nothing checked also counts
     * as equal and checks the box. setChecked is only called when the state actually changes.
     */
    public void updateSelectionState() {
        animateHeader(evidenceAdapter.hasSelection());
        if (evidenceAdapter.getSelectedIds().size() == evidenceAdapter.getCount()) {
            if (!headerViews.selectAllItems.isChecked()) {
                suppressCheckChanges = true;
                headerViews.selectAllItems.setChecked(true);
            }
        } else if (headerViews.selectAllItems.isChecked()) {
            suppressCheckChanges = true;
            headerViews.selectAllItems.setChecked(false);
        }
    }

    /**
     * The position is the ListView position, counting the header row; currentId is remembered
     * before the detail activity starts.
     */
    public void openEvidenceDetail(int position, final long id) {
        currentId = id;
        getListView().setItemChecked(position, true);
        Intent intent = EvidenceDetailActivity.createIntent(application, id, false);
        getActivity().startActivity(intent);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        log.debug("onCreateLoader({}) for {}", id, currentUri);
        loading = true;
        // The explicit projection leaves out the provider's "_count" aggregate, which would fold
        // the rows into one.
        return new CursorLoader(requireContext(), currentUri, EvidenceListAdapter.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        log.debug("onLoadFinished()");
        loading = false;
        // The cursor is handed on synchronously on the loader's callback thread; the runnable is
        // run directly, not posted.
        new CursorLoadedRunnable(this, cursor).run();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        log.debug("onLoaderReset()");
        if (evidenceAdapter != null) {
            evidenceAdapter.swapCursor(null);
        }
    }

    /**
     * A restart throws away the old loader's data and queries currentUri again. While both
     * adapters are still null the identity check matches and the loader path is taken.
     */
    public final void restartLoader() {
        if (listAdapter == evidenceAdapter) {
            log.debug("restartLoader()");
            LoaderManager.getInstance(this).restartLoader(111, null, this);
        } else if (historyAdapter != null) {
            historyAdapter.requery();
        }
    }

    @Override
    public void onAttach(Context activity) {
        AndroidSupportInjection.inject(this);
        super.onAttach(activity);
        toolbar = new NavBar(activity.getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.evidence_list_fragment, container, false);
        LinearLayout root = (LinearLayout) view;
        // Id of the view being looked up, reported when it is missing
        int missingId = R.id.bulk_edit_evidence_button;
        Button bulkEditButton = (Button) ViewBindings.findChildViewById(view, R.id.bulk_edit_evidence_button);
        if (bulkEditButton != null) {
            missingId = R.id.evidence_selected_items_action_button_bar;
            LinearLayout actionButtonBar = (LinearLayout) ViewBindings.findChildViewById(view,
                    R.id.evidence_selected_items_action_button_bar);
            if (actionButtonBar != null) {
                missingId = android.R.id.list;
                ListView list = (ListView) ViewBindings.findChildViewById(view, android.R.id.list);
                if (list != null) {
                    missingId = R.id.nav_bar;
                    NavBarLayout navBar = (NavBarLayout) ViewBindings.findChildViewById(view, R.id.nav_bar);
                    if (navBar != null) {
                        missingId = R.id.placeholder_container;
                        LinearLayout placeholderContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.placeholder_container);
                        if (placeholderContainer != null) {
                            missingId = R.id.placeholder_view;
                            TextView placeholderView = (TextView) ViewBindings.findChildViewById(view, R.id.placeholder_view);
                            if (placeholderView != null) {
                                missingId = R.id.remove_evidence_button;
                                Button removeButton = (Button) ViewBindings.findChildViewById(view, R.id.remove_evidence_button);
                                if (removeButton != null) {
                                    missingId = R.id.return_to_menu_btn;
                                    Button returnToMenuButton = (Button) ViewBindings.findChildViewById(view, R.id.return_to_menu_btn);
                                    if (returnToMenuButton != null) {
                                        missingId = R.id.upload_evidence_button;
                                        Button uploadButton = (Button) ViewBindings.findChildViewById(view, R.id.upload_evidence_button);
                                        if (uploadButton != null) {
                                            views = new EvidenceListViews(root, root, bulkEditButton, actionButtonBar,
                                                    list, navBar, placeholderContainer, placeholderView, removeButton,
                                                    returnToMenuButton, uploadButton);
                                            // The inflated root itself is returned, and views
                                            // keeps it under two of its fields.
                                            return root;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log.debug("onDestroy");

        if (animationsStarted) {
            log.debug("resetAnimations()");
            animationsStarted = false;
        }

        if (evidenceAdapter != null) {
            evidenceAdapter.contentResolver.unregisterContentObserver(evidenceAdapter.registeredDataObserver);
            evidenceAdapter.registeredDataObserver.cancelPending();
        }

        if (historyAdapter != null) {
            // The history adapter's observer is removed through its own context's content
            // resolver.
            historyAdapter.context.getContentResolver().unregisterContentObserver(historyAdapter.observer);
        }

        if (homeActivity != null) {
            LoaderManager.getInstance(this).destroyLoader(111);
            // The drawer observer is unregistered in onDestroyView. dataObserver
            // also checks homeActivity, so it stops posting after this.
        }

        homeActivity = null;
        listAdapter = null;

        configManager.listeners.remove(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (homeActivity != null) {
            homeActivity.drawerAdapter.unregisterDataSetObserver(dataObserver);
        }
        configManager.listeners.remove(this);
        views = null;
        headerViews = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        startLoadingIfVisible();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_NEEDS_REQUERY, needsRequery);

        if (evidenceAdapter != null) {
            Set<Long> selectedIds = evidenceAdapter.getSelectedIds();

            if (selectedIds.size() > 0) {
                outState.putLongArray(KEY_IDS, kotlin.collections.CollectionsKt.toLongArray(selectedIds));
            }
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateEmptyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        log.debug("onViewCreated() : {}", savedInstanceState);
        views.list.setEmptyView(views.placeholderContainer);
        toolbar.bind(view);
        toolbar.setTitleRes(R.string.evidence_list_title_all);

        views.uploadEvidenceButton.setOnClickListener(new ClickHandler(this));

        views.removeEvidenceButton.setOnClickListener(new ClickDispatcher(this));

        views.bulkEditEvidenceButton.setOnClickListener(new ClickDispatcher2(this));

        views.returnToMenuButton.setOnClickListener(new CaptureMenuClickListener(this));

        trackPending = true;

        loading = true;

        homeActivity = (HomeActivity) getActivity();
        application = (CaptureApplication) getActivity().getApplication();
        // The action bar stays hidden until the layout listener below knows the nav bar height and
        // can place it off screen.
        views.actionButtonBar.setVisibility(View.GONE);
        homeActivity.drawerAdapter.registerDataSetObserver(dataObserver);
        toolbar.clickListener = this;
        // The header is inflated against the list but not attached, so addHeaderView can add it
        // below.
        View header = getLayoutInflater().inflate(R.layout.list_view_header, views.list, false);
        // Id of the view being looked up, reported when it is missing
        int missingId = R.id.auto_upload_status;
        TextView autoUploadStatus = (TextView) ViewBindings.findChildViewById(header, R.id.auto_upload_status);
        if (autoUploadStatus != null) {
            missingId = R.id.selectAllItems;
            CheckBox selectAllItems = (CheckBox) ViewBindings.findChildViewById(header, R.id.selectAllItems);
            if (selectAllItems != null) {
                missingId = R.id.strip;
                View strip = ViewBindings.findChildViewById(header, R.id.strip);
                if (strip != null) {
                    missingId = R.id.top_banner;
                    LinearLayout topBanner = (LinearLayout) ViewBindings.findChildViewById(header, R.id.top_banner);
                    if (topBanner != null) {
                        headerViews = new ListHeaderViews((RelativeLayout) header, autoUploadStatus, selectAllItems,
                                strip, topBanner);
                        selectAllItems.setOnCheckedChangeListener(new CheckedChangeListener(this));
                        // The header is added before the adapter is set, the order ListView has
                        // long required. On a fresh instance listAdapter is still null here and
                        // the real adapter arrives from updateListAdapter below.
                        views.list.addHeaderView(headerViews.root);
                        setListAdapter(listAdapter);
                        updateEmptyView();

                        if (savedInstanceState != null) {
                            savedIds = savedInstanceState.getLongArray(KEY_IDS);
                            needsRequery = savedInstanceState.getBoolean(KEY_NEEDS_REQUERY, false);
                            currentId = savedInstanceState.getLong(KEY_CURRENT_ID, -1);
                            int pos = savedInstanceState.getInt(KEY_CURRENT_POS, -1);
                            // A restored detail id reopens that detail screen at its saved
                            // position.
                            if (currentId >= 0) {
                                openEvidenceDetail(pos, currentId);
                            }
                        }

                        // 1 is ListView.CHOICE_MODE_SINGLE, so the setItemChecked call in
                        // openEvidenceDetail keeps one row marked at a time.
                        getListView().setChoiceMode(1);
                        toolbar.setLeftIconRes(R.drawable.ic_back_to_capture);
                        toolbar.setRightIconRes(R.drawable.ic_action_core_overflow);

                        updateListAdapter();
                        if (listAdapter != null && listAdapter == evidenceAdapter) {
                            animateHeader(evidenceAdapter.hasSelection());
                        }

                        trackView();
                        // Runs once, after the first layout, then removes itself. It stores the
                        // nav bar's measured height and parks the action bar that far down. For
                        // example, with a 56-pixel nav bar the bar sits 56 pixels lower, and
                        // animateHeader(true) later slides it up by 56 to 0.
                        toolbar.navBarView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewTreeObserver viewTreeObserver = toolbar.navBarView.getViewTreeObserver();
                                headerHeight = toolbar.navBarView.getMeasuredHeight();
                                views.actionButtonBar.setVisibility(View.VISIBLE);
                                views.actionButtonBar.setTranslationY((float) headerHeight);
                                viewTreeObserver.removeOnGlobalLayoutListener(this);
                            }
                        });
                        MobileConfigManager<CaptureConfig> captureConfigManager = configManager;
                        boolean doLoad;

                        // Only a fresh start loads config through onConfigUpdated, which restarts
                        // the loader. A restored instance reattaches with initLoader instead and
                        // then refreshes the banner.
                        if (savedInstanceState != null) {
                            doLoad = false;
                        } else {
                            doLoad = true;
                        }

                        // This listener is removed again in onDestroyView.
                        captureConfigManager.listeners.add(this);
                        if (doLoad) {
                            onConfigUpdated(captureConfigManager.loadConfig());
                        }

                        if (savedInstanceState != null) {
                            initLoader();
                            updateAutoUploadBanner(configManager.loadConfig());
                        }
                        return;
                    }
                }
            }
        }
        String resourceName = header.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Moves the action bar in or out only when the requested state differs from the current one.
     * Showing jumps the bar to headerHeight and animates it up by the same amount; hiding resets
     * it to 0 and animates it down. With no views, nothing moves and headerHidden keeps its value.
     */
    public final void animateHeader(boolean shouldShow) {
        if (headerHidden != shouldShow) {
            if (shouldShow) {
                if (views != null) {
                    views.actionButtonBar.setTranslationY(headerHeight);
                    views.actionButtonBar.animate().translationYBy(-headerHeight).start();
                    headerHidden = true;
                }
            } else if (views != null) {
                views.actionButtonBar.setTranslationY(0);
                views.actionButtonBar.animate().translationYBy(headerHeight).start();
                headerHidden = false;
            }
        }
    }

    public final void showError(String msg) {
        // The dialog is shown through the activity's fragment manager under the "errorDialog" tag.
        AlertDialogFragment dialog = AlertDialogFragment.newInstance(getString(R.string.error), msg);
        dialog.show(getActivity().getSupportFragmentManager(), "errorDialog");
    }

    public final void trackView() {
        // Only reports the screen while the fragment is visible and attached to the home activity.
        if (getUserVisibleHint() && homeActivity != null) {
            log.debug("trackView()");
            Analytics analytics = this.analytics;
            analytics.trackScreen("Evidence List");
        }
    }

    public void uncheckAll() {
        // The cast assumes the adapter's selectionListener is an EvidenceListFragment; any other
        // listener type would throw ClassCastException here. The selection state is updated before
        // the list redraws.
        EvidenceListAdapter adapter = evidenceAdapter;
        if (adapter != null) {
            adapter.log.info("uncheckAll");
            adapter.checkedIds.clear();
            ((EvidenceListFragment) adapter.selectionListener).updateSelectionState();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The placeholder text is picked in priority order: loading, then history, then a filtered
     * type, then all evidence. The return-to-menu button only shows for an empty list of all
     * evidence.
     */
    public final void updateEmptyView() {
        views.returnToMenuButton.setVisibility(View.INVISIBLE);

        if (loading) {
            views.placeholderView.setText(R.string.loading_with_ellipses);
        } else if (listAdapter == historyAdapter) {
            views.placeholderView.setText(R.string.ev_list_history_empty_text);
        } else if (currentUri != EvidenceContract.CONTENT_URI) {
            views.placeholderView.setText(R.string.ev_list_empty_type_text);
        } else {
            views.placeholderView.setText(R.string.ev_list_empty_text);
            views.returnToMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * headerViews must already be bound when this runs. The banner hides when auto upload is off,
     * says upload is in progress when stale items exist, and otherwise warns only if some pending
     * item is at least a day old. The remove button follows the config's delete permission on
     * every path.
     */
    public final void updateAutoUploadBanner(CaptureConfig config) {
        if (headerViews.topBanner != null) {
            if (!config.autoUploadEnabled()) {
                headerViews.topBanner.setVisibility(View.GONE);
            } else {
                headerViews.topBanner.setVisibility(View.VISIBLE);
                List<Evidence> staleItems = repository.getStaleItems();

                if (staleItems.size() > 0) {
                    headerViews.autoUploadStatus.setText(getString(R.string.auto_upload_in_progress));
                    headerViews.topBanner.setVisibility(View.VISIBLE);
                } else {
                    boolean displayed = false;
                    long now = System.currentTimeMillis();
                    EvidenceManager evidenceManager = repository;
                    List<Evidence> items = evidenceManager.loadPendingItems();
                    Iterator<Evidence> iterator = items.iterator();

                    while (iterator.hasNext()) {
                        Evidence item = iterator.next();

                        // Whole days are counted, rounding down: an item added 30 hours ago counts
                        // as 1 day and triggers the warning, while one added 23 hours ago counts
                        // as 0 days and does not.
                        if ((TimeUnit.MILLISECONDS.toDays(now - item.dateAdded.getTime()) >= 1) &&
                                (item.isPendingUpload())) {
                            displayed = true;
                            break;
                        }
                    }

                    if (displayed) {
                        headerViews.autoUploadStatus.setText(getString(R.string.auto_upload_warning));
                        headerViews.topBanner.setVisibility(View.VISIBLE);
                    } else {
                        headerViews.topBanner.setVisibility(View.GONE);
                    }
                }
            }
        }

        views.removeEvidenceButton.setVisibility(!config.allowDeleteEvidence() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        if (isVisible) {
            startLoadingIfVisible();
            trackPending = true;
            trackView();
        } else if (animationsStarted) {
            log.debug("resetAnimations()");
            animationsStarted = false;
        }
    }

    /**
     * Maps the drawer's selected position to a Uri and an adapter, creating each adapter lazily
     * once. The adapter and title are only re-set when the Uri changes, while the Uri is always
     * written into the activity's intent for getListTitle. For example, position 4 gives
     * UPLOADED_URI and the history adapter. Switching between two evidence filters keeps the same
     * evidence adapter, and the new query comes from the loader calls made elsewhere.
     */
    public final void updateListAdapter() {
        log.debug("updateListAdapterUri, activity: {}", homeActivity);

        if (homeActivity == null) {
            return;
        }

        Uri uri = CONTENT_URIS[homeActivity.drawerAdapter.selectedPosition];
        if (uri.equals(EvidenceContract.UPLOADED_URI)) {
            if (historyAdapter == null) {
                historyAdapter = new UploadHistoryAdapter(homeActivity);
            }
            listAdapter = historyAdapter;

            // The history view event fires once per arming of trackPending, and only while the
            // fragment is visible.
            if (getUserVisibleHint() && trackPending) {
                trackPending = false;
                List<AnalyticsProperty> properties = Arrays.asList(new AnalyticsProperty("Clip Count", historyAdapter.getCount()),
                        new AnalyticsProperty("Filter", "Uploaded"));
                analytics.track("Evidence List View", properties);
            }
        } else {
            if (evidenceAdapter == null) {
                evidenceAdapter = new EvidenceListAdapter(repository, evidenceLookup, homeActivity, null, this, configManager, 0);
            }
            listAdapter = evidenceAdapter;
        }

        if (!uri.equals(currentUri)) {
            log.debug("setting data uri to {}", uri);
            currentUri = uri;
            setListAdapter(listAdapter);
            toolbar.setTitle(getListTitle());
        }

        homeActivity.getIntent().setData(currentUri);
    }

    /**
     * Builds the delete confirmation dialog for the fragment that started it. The fragment's
     * arguments must carry an "id" int, and getTargetFragment must be an EvidenceListFragment.
     */
    public static class DeleteEvidenceDialog extends DialogFragment {
        public static final int DEFAULT_ID = 0;
        public final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("EvidenceListFragment");

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            EvidenceListFragment target = (EvidenceListFragment) getTargetFragment();
            int id = getArguments().getInt("id");
            log.debug("onCreateDialog: {}", id);

            // Only id 2 builds a dialog; any other id, DEFAULT_ID included, returns null.
            switch (id) {
                case 2:
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.evidence_delete_dialog_title));
                    String message = getString(R.string.evidence_delete_dialog_msg);
                    builder.setMessage(message);
                    builder.setCancelable(true);
                    // The remove button hands the target fragment to its click listener, and
                    // cancel uses one shared listener instance.
                    AlertDialog.Builder buttonsBuilder = builder
                            .setPositiveButton(R.string.evidence_delete_dialog_remove_button,
                                    new DeleteEvidenceClickListener(target))
                            .setNegativeButton(R.string.cancel_btn, DismissClickListener.INSTANCE);
                    buttonsBuilder.setIcon(android.R.drawable.ic_dialog_alert);
                    return buttonsBuilder.create();

                default:
                    return null;
            }
        }
    }
}
