/*
 * Runs the home screen. onCreate injects dependencies, builds the two-page pager and the filter
 * drawer, then passes the launch intent to handleIntent, which onNewIntent also calls for later
 * intents. handleIntent can jump to the list page, queue evidence ids for upload, ask for a login
 * and send shared media to EvidenceImporterService, removing the upload, login and stream extras
 * once used. Between onStart and onStop the activity binds to the importer without starting it;
 * while connected it is the service's listener and hands the service to the capture menu page.
 * onActivityResult sends captured ids to bulk edit and selected import URIs to the importer.
 */
package com.ixlevik.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import analytics.Analytics;

import app.capture.CaptureSource;
import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;
import app.launch.ServiceBinder;
import app.ui.callbacks.ActivityResultDispatcher;
import app.ui.callbacks.ResultDelegateActivity;
import app.upload.UploadDelegator;

import com.ixlevik.CaptureApplication;
import com.ixlevik.EvidenceManager;
import com.ixlevik.LocationTracker;
import com.ixlevik.R;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.service.EvidenceImporterService;
import com.ixlevik.videocapture.VideoCaptureActivity;
import com.tellevel.mobile.auth.login.LoginLauncher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.Collections;

import javax.inject.Inject;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import ui.selection.TaggedPagerAdapter;

/**
 * The app's first screen: a two-page pager with the capture menu (page 0) and the evidence list
 * (page 1), and a drawer that filters the list (all, photos, videos, audio, uploaded). It starts
 * the capture and import screens and takes their results.
 */
public class HomeActivity extends ResultDelegateActivity implements HasAndroidInjector,
        EvidenceImporterService.ImportListener {

    public static final int NO_REQUEST_CODE = -1;
    /**
     * onActivityResult tells results apart by these codes; every capture screen is started with
     * REQUEST_CAPTURE, so photo, video and audio results are handled alike.
     */
    public static final int REQUEST_CAPTURE = 101;
    public static final int REQUEST_IMPORT = 102;

    public final Logger log = LoggerFactory.getLogger("HomeActivity");

    @Inject
    public LocationTracker locationClient;

    @Inject
    public ApplicationSettings settings;

    @Inject
    public LoginLauncher loginManager;

    @Inject
    public EvidenceManager captureStore;

    @Inject
    public Analytics analytics;

    @Inject
    public MobileConfigManager<CaptureConfig> configManager;

    @Inject
    public UploadDelegator uploadQueue;

    @Inject
    public DispatchingAndroidInjector<Object> androidInjector;

    /**
     * Where the capture or invite screen started from this activity was asked for.
     */
    public String captureSource;
    /**
     * Holds the service only while the connection is up and onStop has not yet run; otherwise it
     * is null, and bindImporterToFragment passes that null on so the menu hides the progress.
     */
    public EvidenceImporterService importerService;
    public ViewPager pager;
    public TaggedPagerAdapter pagerAdapter;
    public DrawerLayout drawerLayout;
    public ListView drawerList;
    public DrawerAdapter drawerAdapter;
    /**
     * Holds what bindService returned in onStart; onStop unbinds only when it is true and then
     * clears it, so each successful bind gets exactly one unbind.
     */
    public boolean importerBound = false;

    /**
     * Connects once the importer service runs (flag 0 does not start it), so the capture menu can
     * show the import progress.
     */
    public final ServiceConnection importerConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            log.debug("importer service connected");
            // The cast relies on the binder being a ServiceBinder. From here until onStop clears
            // it, the listener field makes this activity receive the importer's callbacks.
            importerService = ((ServiceBinder<EvidenceImporterService>) binder).getService();
            importerService.listener = HomeActivity.this;
            bindImporterToFragment();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            log.debug("importer service disconnected");
            importerService = null;
            // Refreshing on disconnect as well lets the menu drop progress for a service that has
            // gone away.
            bindImporterToFragment();
        }
    };

    /**
     * The drawer's filters, in the order of EvidenceListFragment.CONTENT_URIS. Observers are told
     * when selectedPosition changes.
     */
    public static class DrawerAdapter extends ArrayAdapter<String> {
        /**
         * Index into the five titles, 0 (all) to 4 (history). onCreate restores it from
         * "drawer_position" and onSaveInstanceState writes it back, so the filter survives
         * recreation.
         */
        public int selectedPosition = 0;

        public DrawerAdapter(Context context) {
            // The activated layout lets the list's checked item highlight the current filter.
            super(context, android.R.layout.simple_list_item_activated_1, new String[]{
                    context.getString(R.string.evidence_list_title_all),
                    context.getString(R.string.evidence_list_title_photos),
                    context.getString(R.string.evidence_list_title_videos),
                    context.getString(R.string.evidence_list_title_audio),
                    context.getString(R.string.evidence_list_title_history)});
        }
    }

    public static void launchHome(Context context) {
        Intent intent = new Intent(context, HomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity has the activities above it
        // finished and gets this intent through onNewIntent, so no second instance is created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection precedes super.onCreate, which restores the fragments that inject themselves
        // from this activity.
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_activity);

        pager = findViewById(R.id.home_pager);
        // Page 0 is the capture menu and any other position is the list. bindImporterToFragment
        // finds page 0 through this adapter's tags.
        pagerAdapter = new TaggedPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new CaptureMenuFragment() : new EvidenceListFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        };
        pager.setAdapter(pagerAdapter);

        drawerLayout = findViewById(R.id.home_drawer_layout);
        drawerList = findViewById(R.id.home_drawer_list);
        drawerAdapter = new DrawerAdapter(this);
        if (savedInstanceState != null) {
            drawerAdapter.selectedPosition = savedInstanceState.getInt("drawer_position", 0);
        }
        drawerList.setAdapter(drawerAdapter);
        // Marks the restored filter as checked, because the list does not take it from
        // selectedPosition by itself.
        drawerList.setItemChecked(drawerAdapter.selectedPosition, true);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                log.debug("drawer item {} selected", position);
                drawerAdapter.selectedPosition = position;
                // Closing the drawer comes after notifying the adapter, so the new filter is
                // already applied when the list shows again.
                drawerAdapter.notifyDataSetChanged();
                drawerLayout.closeDrawer(drawerList);
            }
        });

        // handleIntent runs last because it uses pager, which must be set up first.
        handleIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return this newer intent instead of the one the activity was
        // created with.
        setIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("SHOW_LIST_VIEW", false)) {
            // Jumps straight to the list page without animation. This extra is not removed, so
            // every pass over the intent repeats the jump.
            pager.setCurrentItem(1, false);
        }
        long[] uploadIds = intent.getLongArrayExtra("queue_upload_evidence_ids");
        if (uploadIds != null && uploadIds.length > 0) {
            log.info("queueing {} evidence items for upload", uploadIds.length);
            uploadQueue.queue(uploadIds);
            // Removing the ids means a later pass over the same Intent object does not queue them
            // a second time.
            intent.removeExtra("queue_upload_evidence_ids");
        }
        if (intent.getBooleanExtra("EXTRA_SEND_TO_LOGIN", false)) {
            // The flag is removed before the login request, so handling this intent again does not
            // start a second login.
            intent.removeExtra("EXTRA_SEND_TO_LOGIN");
            resultHandler.requestLogin(loginManager, LoginLauncher.TokenType.CookieSession);
        }
        String action = intent.getAction();
        if ((Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) && intent.hasExtra(Intent.EXTRA_STREAM)) {
            // media shared into the app goes to the importer as the picker's does, marked as shared
            ArrayList<Uri> uris = Intent.ACTION_SEND.equals(action)
                    ? new ArrayList<>(Collections.singletonList((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM)))
                    : intent.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            log.info("importing {} shared items", uris.size());
            startService(new Intent(this, EvidenceImporterService.class)
                    .putParcelableArrayListExtra(EvidenceImporterService.EXTRA_URIS, uris)
                    .putExtra(EvidenceImporterService.SHARE_INTENT, true));
            // Removing the stream stops a second pass over this intent from importing the same
            // media again.
            intent.removeExtra(Intent.EXTRA_STREAM);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart and unbinding in onStop keeps the connection only while the screen is
        // visible.
        importerBound = bindService(new Intent(this, EvidenceImporterService.class), importerConnection, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh fix is wanted before the user captures; the capture menu disconnects on stop.
        locationClient.requestLocationUpdates();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The listener is cleared first, so the service stops calling into a stopped activity. An
        // explicit unbind does not trigger onServiceDisconnected, so the field has to be cleared
        // here.
        if (importerService != null) {
            importerService.listener = null;
            importerService = null;
        }
        if (importerBound) {
            unbindService(importerConnection);
            importerBound = false;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("drawer_position", drawerAdapter.selectedPosition);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then returns from the list page to the capture menu,
        // and only exits from page 0.
        if (drawerLayout.isDrawerOpen(drawerList)) {
            drawerLayout.closeDrawer(drawerList);
        } else if (pager.getCurrentItem() != 0) {
            setPagerItem(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code, including
        // a login result.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_IMPORT) {
            String[] selected = data.getStringArrayExtra("selected_for_import_uris");
            if (selected != null && selected.length > 0) {
                // An empty or missing "selected_for_import_uris" array starts no import.
                importUris(selected);
            }
        } else if (requestCode == REQUEST_CAPTURE) {
            long[] ids = data.getLongArrayExtra("capture_ids");
            if (ids != null && ids.length > 0) {
                // Bulk edit opens only when the capture screen returned at least one id.
                launchBulkEdit(ids);
            }
        } else if (requestCode == ActivityResultDispatcher.REQUEST_LOGIN) {
            // the upload service hears of the new login, as when the app comes to the foreground
            ((CaptureApplication) getApplication()).updateUploadService();
        }
    }

    /**
     * Hands the chosen media to the importer service, which binds back to this activity.
     */
    public void importUris(String[] uriStrings) {
        // Each string goes through Uri.parse. Unlike the share path in handleIntent, this import
        // does not set SHARE_INTENT.
        log.info("importing {} items", uriStrings.length);
        ArrayList<Uri> uris = new ArrayList<>();
        for (String uri : uriStrings) {
            uris.add(Uri.parse(uri));
        }
        Intent intent = new Intent(this, EvidenceImporterService.class);
        intent.putParcelableArrayListExtra(EvidenceImporterService.EXTRA_URIS, uris);
        startService(intent);
    }

    /**
     * Shows the capture menu page.
     */
    public void setPagerItem(boolean smoothScroll) {
        pager.setCurrentItem(0, smoothScroll);
    }

    /**
     * Opens the photo capture screen.
     */
    public void navigateTo(CaptureSource source) {
        startCapture(CameraCaptureActivity.class, source);
    }

    public void captureVideo(CaptureSource source) {
        startCapture(VideoCaptureActivity.class, source);
    }

    public void captureAudio(CaptureSource source) {
        startCapture(AudioCaptureActivity.class, source);
    }

    public final void startCapture(Class<?> screen, CaptureSource source) {
        log.debug("starting {} from {}", screen.getSimpleName(), source);
        // captureSource keeps the same name that the capture screen receives as "capture_source",
        // so the activity still knows where the open capture was asked for.
        captureSource = source.name();
        Intent intent = new Intent(this, screen);
        intent.putExtra("capture_source", source.name());
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /**
     * Lets the capture menu show the importer's progress, or hide it when none runs.
     */
    public void bindImporterToFragment() {
        String tag = pagerAdapter.tags.get(0);
        // A null tag means no fragment has been recorded for page 0 yet, and nothing is updated.
        Fragment fragment = tag == null ? null : getSupportFragmentManager().findFragmentByTag(tag);
        // The update is skipped while the fragment has no view, for example before it has been
        // created or after its view is destroyed.
        if (fragment instanceof CaptureMenuFragment && fragment.getView() != null) {
            ((CaptureMenuFragment) fragment).updateImportProgress(importerService);
        }
    }

    /**
     * Opens bulk edit for the given evidence, e.g. after a capture or an import.
     */
    public void launchBulkEdit(long[] ids) {
        Intent intent = new Intent(this, BulkEditActivity.class);
        // Bulk edit gets the ids under "evidence_ids" and is not started for a result.
        intent.putExtra("evidence_ids", ids);
        startActivity(intent);
    }
}
