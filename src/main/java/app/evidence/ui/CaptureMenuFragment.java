/*
 * Builds the capture menu screen: photo, audio, video, PES and import buttons, an import progress
 * row and an upload queue row, with button visibility driven by the capture config. The view is
 * bound by hand in onCreateView, wired to click listeners in onViewCreated and released in
 * onDestroyView, so code that touches binding must run between those points. Two content observers
 * keep the nav bar upload badge and the upload queue row current. They are registered from
 * onResume or when the page becomes visible, and only while the fragment is added and its
 * user-visible hint is set; the observing flag keeps registration single. The fragment also
 * follows config changes and hosts an upload error dialog whose OK button can start a login.
 */
package app.evidence.ui;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBindings;

import analytics.Analytics;
import base.NavBarFragment;
import app.ui.callbacks.MultiViewClickListener;
import app.ui.callbacks.ResultDelegateActivity;
import app.camera.ClickDispatcher;
import app.camera.ClickHandler;
import app.camera.ClickDispatcher2;
import app.capture.EvidenceRepository;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.sdk.ui_components.NavBarLayout;
import com.ixlevik.LocationTracker;
import com.ixlevik.R;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.model.provider.UploadQueueProvider;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.model.config.MobileConfig;
import com.ixlevik.service.EvidenceImporterService;

import dagger.android.support.AndroidSupportInjection;

import databinding.MainMenuBinding;
import evidence.db.UploadQueueHelper;

import javax.inject.Inject;

import app.ui.NavBar;

/**
 * Fragment that displays the main menu in the app
 *
 */
public class CaptureMenuFragment extends NavBarFragment implements NavBar.NavBarClickListener, MobileConfigManager.ConfigListener
{
    public final org.slf4j.Logger logger = org.slf4j.LoggerFactory.getLogger("CaptureMenuFragment");
    /**
     * Set in onViewCreated and cleared in onDestroy. Several methods dereference it without a
     * check, so they must only run inside that window.
     */
    public HomeActivity activity;
    /**
     * Starts the audio and video capture screens; the host activity does that work.
     */
    public HomeActivity captureHandler;

    @Inject
    public LoginLauncher loginManager;

    @Inject
    public UploadQueueHelper uploadStatusProvider;

    @Inject
    public MobileConfigManager<CaptureConfig> configManager;

    @Inject
    public Analytics analytics;

    @Inject
    public EvidenceRepository queryHelper;

    @Inject
    public LocationTracker queueCleaner;

    /**
     * Last queue state seen by updatePendingUploads. It stays null until the queue has been
     * non-empty at least once.
     */
    public EvidenceContract.UploadStatus2 uploadStatus = null;
    public MainMenuBinding binding;
    /**
     * True while both content observers are registered. It prevents a second registration and
     * skips unregistering when nothing was registered.
     */
    public boolean observing = false;
    /**
     * Uploads still to go, counting the one in progress. Set by updatePendingUploads and read by
     * the error dialog for its title.
     */
    public int pendingCount;

    /**
     * Refreshes the nav bar badge when evidence data changes, ignoring changes flagged as
     * self-changes. new Handler() binds to the looper of the thread that constructs the fragment,
     * so onChange runs there.
     */
    public ContentObserver countObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            if (!selfChange)
            {
                updateUploadCount();
            }
        }
    };

    /**
     * Refreshes the upload queue row on any upload queue change, self-changes included. It only
     * does so while the fragment is attached, since the update reads resources.
     */
    public ContentObserver pendingObserver = new ContentObserver(new Handler())
    {
        @Override
        public void onChange(boolean selfChange)
        {
            if(isAdded())
            {
                updatePendingUploads();
            }
        }
    };

    @Override
    public void onAttach(Context context)
    {
        // Injection comes before super.onAttach so every @Inject field is filled before any later
        // lifecycle callback uses it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.main_menu, container, false);
        // Look up every required child view; the first missing one is reported below
        int missingId;
        // missingId is updated before each lookup. When a lookup returns null and control breaks
        // out of the block, it names the view that was not found.
        lookup:
        {
            missingId = R.id.HomeScreen;
            GridLayout homeScreen = (GridLayout) ViewBindings.findChildViewById(view, R.id.HomeScreen);
            if (homeScreen == null) break lookup;
            missingId = R.id.ProgressContainer;
            RelativeLayout progressContainer = (RelativeLayout) ViewBindings.findChildViewById(view, R.id.ProgressContainer);
            if (progressContainer == null) break lookup;
            missingId = R.id.audio_button;
            FrameLayout audioButton = (FrameLayout) ViewBindings.findChildViewById(view, R.id.audio_button);
            if (audioButton == null) break lookup;
            missingId = R.id.import_button;
            FrameLayout importButton = (FrameLayout) ViewBindings.findChildViewById(view, R.id.import_button);
            if (importButton == null) break lookup;
            missingId = R.id.import_progress;
            ProgressBar importProgress = (ProgressBar) ViewBindings.findChildViewById(view, R.id.import_progress);
            if (importProgress == null) break lookup;
            missingId = R.id.import_progress_container;
            LinearLayout importProgressContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.import_progress_container);
            if (importProgressContainer == null) break lookup;
            missingId = R.id.import_progress_count;
            TextView importProgressCount = (TextView) ViewBindings.findChildViewById(view, R.id.import_progress_count);
            if (importProgressCount == null) break lookup;
            missingId = R.id.import_progress_status;
            TextView importProgressStatus = (TextView) ViewBindings.findChildViewById(view, R.id.import_progress_status);
            if (importProgressStatus == null) break lookup;
            missingId = R.id.nav_bar;
            NavBarLayout navBarLayout = (NavBarLayout) ViewBindings.findChildViewById(view, R.id.nav_bar);
            if (navBarLayout == null) break lookup;
            missingId = R.id.pes_button;
            FrameLayout pesButton = (FrameLayout) ViewBindings.findChildViewById(view, R.id.pes_button);
            if (pesButton == null) break lookup;
            missingId = R.id.photo_button;
            FrameLayout photoButton = (FrameLayout) ViewBindings.findChildViewById(view, R.id.photo_button);
            if (photoButton == null) break lookup;
            missingId = R.id.upload_progress;
            ProgressBar uploadProgress = (ProgressBar) ViewBindings.findChildViewById(view, R.id.upload_progress);
            if (uploadProgress == null) break lookup;
            missingId = R.id.upload_progress_container;
            LinearLayout uploadProgressContainer = (LinearLayout) ViewBindings.findChildViewById(view, R.id.upload_progress_container);
            if (uploadProgressContainer == null) break lookup;
            missingId = R.id.upload_progress_count;
            TextView uploadProgressCount = (TextView) ViewBindings.findChildViewById(view, R.id.upload_progress_count);
            if (uploadProgressCount == null) break lookup;
            missingId = R.id.upload_progress_status;
            TextView uploadProgressStatus = (TextView) ViewBindings.findChildViewById(view, R.id.upload_progress_status);
            if (uploadProgressStatus == null) break lookup;
            missingId = R.id.upload_status_ellipses_popup_icon;
            ImageView uploadStatusEllipsesPopupIcon = (ImageView) ViewBindings.findChildViewById(view, R.id.upload_status_ellipses_popup_icon);
            if (uploadStatusEllipsesPopupIcon == null) break lookup;
            missingId = R.id.video_button;
            FrameLayout videoButton = (FrameLayout) ViewBindings.findChildViewById(view, R.id.video_button);
            if (videoButton == null) break lookup;

            // The root of main_menu must be a LinearLayout; the cast throws otherwise.
            LinearLayout root = (LinearLayout) view;
            binding = new MainMenuBinding(root, homeScreen, progressContainer,
                    audioButton, importButton, importProgress, importProgressContainer, importProgressCount,
                    importProgressStatus, navBarLayout, pesButton, photoButton, uploadProgress,
                    uploadProgressContainer, uploadProgressCount, uploadProgressStatus, uploadStatusEllipsesPopupIcon, videoButton);
            return root;
        }
        // Reached only through a break out of lookup. getResourceName turns the numeric id into
        // its resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
    }

    @Override
    public void onDestroy()
    {
        analytics.flush();

        // Clearing activity makes the null check in setUserVisibleHint skip observer and import
        // work after the fragment is destroyed.
        activity = null;
        configManager.listeners.remove(this);

        super.onDestroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The listener is added again in onViewCreated, so it is dropped along with the view.
        configManager.listeners.remove(this);
        // From here on, only callers that test binding for null, such as setUserVisibleHint and
        // updatePendingUploads, may touch the views.
        binding = null;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Observers run only while resumed. The call does nothing if they were never registered.
        unregisterObservers();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // registerObservers still requires the fragment to be added and visible, so resuming a
        // hidden page registers nothing.
        registerObservers();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        logger.debug("onStart()");
    }

    @Override
    public void onStop()
    {
        super.onStop();

        logger.debug("onStop()");
        queueCleaner.disconnect();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a HomeActivity. The same reference serves as both activity and
        // captureHandler.
        activity = (HomeActivity)getActivity();
        captureHandler = activity;

        // Each button gets its own listener object holding this fragment. The PES button uses the
        // type 0 constructor of CaptureMenuClickListener.
        binding.photoButton.setOnClickListener(new ClickHandler(this));
        binding.audioButton.setOnClickListener(new ClickDispatcher(this));
        binding.videoButton.setOnClickListener(new ClickDispatcher2(this));
        binding.pesButton.setOnClickListener(new CaptureMenuClickListener(this));
        binding.importButton.setOnClickListener(new ImportButtonClickListener(this));
        binding.uploadProgressContainer.setOnClickListener(new MultiViewClickListener(this));
        pendingCount = 0;

        // Setup nav bar
        navBar.clickListener = this;

        // Fills the upload row straight away instead of waiting for the first queue change.
        updatePendingUploads();

        // Added for each new view and removed in onDestroyView, so recreating the view does not
        // stack registrations.
        configManager.listeners.add(this);
        // force call to update display after launch
        MobileConfig config = configManager.loadConfig();
        // onConfigUpdated casts to CaptureConfig, so the manager must supply that type here as
        // well.
        onConfigUpdated(config);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before the view exists or after destroy, so activity and binding are
        // checked before registering observers, tracking the screen and refreshing import
        // progress. Hiding, or any failed check, unregisters instead.
        if (isVisibleToUser && isAdded() && activity != null && binding != null)
        {
            registerObservers();
            if (getUserVisibleHint() && isAdded() && activity != null)
            {
                analytics.trackScreen("Capture Menu");
            }
            // importerService may be null; updateImportProgress then hides the import row.
            updateImportProgress(activity.importerService);
        }
        else
        {
            unregisterObservers();
        }
    }

    public void registerObservers()
    {
        // All three conditions must hold: not already observing, attached, and visible. This keeps
        // the observers from being registered twice or for a hidden page.
        if (!observing && isAdded() && getUserVisibleHint())
        {
            ContentResolver resolver = activity.getContentResolver();
            // Passing true for descendants means changes to any URI under these bases also fire
            // the observers.
            resolver.registerContentObserver(EvidenceContract.CONTENT_URI, true, countObserver);
            resolver.registerContentObserver(UploadQueueProvider.BASE_URI, true, pendingObserver);

            // Title and icons are set each time observing starts, so they are restored whenever
            // this page becomes active again.
            navBar.setTitleRes(R.string.menu_capture);
            navBar.setLeftIconRes(R.drawable.ic_gear);
            navBar.setRightIconRes(R.drawable.ic_list_arrow);

            observing = true;

            // Get initial state of notification count
            updateUploadCount();
            // The queue row and button visibility are refreshed too, because changes made while
            // unregistered were not observed.
            updatePendingUploads();
            updateVisibility(configManager.getConfig());
        }
    }

    public final void showErrorDialog(final int dlgType)
    {
        // An existing dialog under the "dialog" tag is reused as is. Only a newly created one
        // receives this error type as its argument.
        UploadErrorDialogFragment errorDialog = (UploadErrorDialogFragment)getFragmentManager().findFragmentByTag("dialog");
        if (errorDialog == null)
        {
            errorDialog = new CaptureMenuFragment.UploadErrorDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putInt(UploadErrorDialogFragment.KEY_ERROR_ID, dlgType);
            errorDialog.setArguments(bundle);
        }
        // Show dialog and make this fragment target
        errorDialog.show(getFragmentManager(), "dialog");
        // show() commits its transaction asynchronously, so this target is in place by the time
        // onCreateDialog reads it for pendingCount.
        errorDialog.setTargetFragment(this, 0);
    }

    public void unregisterObservers()
    {
        // Only unregisters when registered, so repeated calls from onPause and from hiding are
        // harmless. Resetting the flag lets registerObservers run again.
        if (observing)
        {
            ContentResolver resolver = activity.getContentResolver();
            resolver.unregisterContentObserver(countObserver);
            resolver.unregisterContentObserver(pendingObserver);

            observing = false;
        }
    }

    /**
     * Update progress bar for import
     *
     * @param importer Service to query progress from
     */
    public void updateImportProgress(EvidenceImporterService importer)
    {
        // Only importState 2 shows the row. A null service or any other state hides it as
        // INVISIBLE, which keeps its space in the layout.
        if (importer != null && importer.importState == 2)
        {
            binding.importProgressContainer.setVisibility(View.VISIBLE);
            // The shown index is one past the imported count, capped at the total. For example, 3
            // of 10 imported shows 4/10, and 10 of 10 shows 10/10.
            binding.importProgressCount.setText(getString(R.string.fraction_format,
                    Math.min(importer.importedIds.size() + 1, importer.totalFiles),
                    importer.totalFiles));

            binding.importProgressStatus.setText(getString(R.string.importing));
            // With a maximum of 100, importer.progress is read as a percentage.
            binding.importProgress.setMax(100);
            binding.importProgress.setProgress(importer.progress);
        }
        else
        {
            binding.importProgressContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNavItemPress(View view, int position)
    {
        // Position 2 moves the pager to page 1 with animation. Every other position opens
        // SettingsActivity.
        if (position == 2)
        {
            activity.pager.setCurrentItem(1, true);
        }
        else
        {
            activity.log
                    .debug("launchSettings()");
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        }
    }

    @Override
    public void onNavItemClick(View view, int position)
    {

    }

    @Override
    public void onConfigUpdated(MobileConfig config)
    {
        updateVisibility((CaptureConfig)config);
    }

    public final void updateVisibility(CaptureConfig config)
    {
        // GONE removes a disabled button from the layout, unlike the progress rows, which use
        // INVISIBLE.
        binding.pesButton.setVisibility(config.citizenEnabled() ? View.VISIBLE : View.GONE);
        binding.importButton.setVisibility(config.importEnabled() ? View.VISIBLE : View.GONE);
        binding.photoButton.setVisibility(config.allowCapturePhoto() ? View.VISIBLE : View.GONE);
        binding.videoButton.setVisibility(config.allowCaptureVideo() ? View.VISIBLE : View.GONE);
        binding.audioButton
                .setVisibility(config.allowCaptureAudio() ? View.VISIBLE : View.GONE);
    }

    public final void updateUploadCount()
    {
        // Stays 0 when the query returns no cursor, which clears the badge below.
        int includeTerminalError = 0;

        if(getUserVisibleHint() && isAdded())
        {
            // try-with-resources closes the cursor. The projection requests only the "_count"
            // column.
            try (Cursor c = queryHelper.contentResolver
                    .query(EvidenceContract.PENDING_UPLOAD_URI, new String[] { "_count" }, null, null, null))
            {
                if (c != null)
                {
                    c.moveToFirst();
                    includeTerminalError = c.getInt(c.getColumnIndex("_count"));
                }
            }

            if (includeTerminalError > 0)
            {
                String displayedText = String.valueOf(includeTerminalError);
                // The badge is capped at two digits: 42 shows "42", while 150 shows "99+".
                displayedText = (includeTerminalError > 99) ? "99+" : displayedText;
                navBar.indicatorText = displayedText;
                navBar.updateIndicator();
            }
            else
            {
                // A null indicator text followed by updateIndicator clears the badge when nothing
                // is pending.
                navBar.indicatorText = null;
                navBar.updateIndicator();
            }
        }
    }

    public final void updatePendingUploads()
    {
        // binding is checked because observer callbacks can arrive after onDestroyView has
        // released it.
        if(isAdded() && getUserVisibleHint() && binding != null)
        {
            UploadQueueHelper.UploadQueueStatus uploadQueueStatus = uploadStatusProvider.getQueueStatus(getResources());
            if(uploadQueueStatus.queueSize > 0)
            {
                binding.uploadProgressContainer.setVisibility(View.VISIBLE);

                binding.uploadProgressCount.setText(getString(R.string.fraction_format,
                        uploadQueueStatus.currentUploadNumber,
                        uploadQueueStatus.queueSize));

                // Counts the current upload as still pending. For example, queueSize 5 and
                // currentUploadNumber 2 give 5 - (2 - 1) = 4.
                pendingCount = uploadQueueStatus.queueSize - (uploadQueueStatus.currentUploadNumber - 1);
                uploadStatus = uploadQueueStatus.state;
                String upStatusText = uploadQueueStatus.statusValue;
                // In the four waiting states, a pluralised pending count replaces the provider's
                // status text and the ellipsis icon replaces the progress bar. Other states show
                // the bar and the provider text.
                if (uploadStatus != EvidenceContract.UploadStatus2.WAITING_INTERNET &&
                        uploadStatus != EvidenceContract.UploadStatus2.WAITING_LOGIN &&
                        uploadStatus != EvidenceContract.UploadStatus2.WAITING_SERVER_CONNECTIVITY &&
                        uploadStatus != EvidenceContract.UploadStatus2.WAITING_WIFI)
                {
                    binding.uploadStatusEllipsesPopupIcon.setVisibility(View.GONE);
                    binding.uploadProgress.setVisibility(View.VISIBLE);
                }
                else
                {
                    // pendingCount is passed twice: once to choose the plural form and once as the
                    // format argument.
                    upStatusText = getResources().getQuantityString(R.plurals.upload_status_n_pending, pendingCount, pendingCount);
                    binding.uploadStatusEllipsesPopupIcon.setVisibility(View.VISIBLE);
                    binding.uploadProgress.setVisibility(View.GONE);
                }
                // The percentage is cast to int, dropping any fraction. It is set even when the
                // bar is hidden.
                binding.uploadProgress.setProgress((int)uploadQueueStatus.getPercentComplete());
                binding.uploadProgressStatus.setText(upStatusText);
            }
            else
            {
                binding.uploadProgressStatus.setText("");
                // The status text is cleared so stale text does not reappear when the row is shown
                // again.
                binding.uploadProgressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Dialog explaining why uploads are waiting. The error type comes from the "id" argument, and
     * the title comes from the target fragment's pendingCount.
     */
    public static class UploadErrorDialogFragment extends DialogFragment
    {
        private static final String KEY_ERROR_ID = "id";
        public static final int ERROR_WIFI_POLICY = 1;
        public static final int ERROR_TETHERED_POLICY = 2;
        public static final int ERROR_REAUTHENTICATION = 4;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int stringId;
            int errorId = getArguments().getInt(KEY_ERROR_ID);
            // The target set in showErrorDialog supplies the pending count used for the title.
            CaptureMenuFragment frag = (CaptureMenuFragment)getTargetFragment();
            String numPendingUploads = getActivity().getResources().getQuantityString(R.plurals.upload_status_n_pending, frag.pendingCount, frag.pendingCount);
            // Types 1, 2 and 4 each have their own message. Any other value, such as 3, gets the
            // server error text.
            switch (errorId)
            {
                case ERROR_WIFI_POLICY:
                    stringId = R.string.error_evidence_upload_awaiting_wifi;
                    break;
                case ERROR_TETHERED_POLICY:
                    stringId = R.string.error_evidence_upload_awaiting_internet;
                    break;
                case ERROR_REAUTHENTICATION:
                    stringId = R.string.error_evidence_upload_awaiting_login;
                    break;
                default:
                    stringId = R.string.error_evidence_upload_server_error;
                    break;
            }
            String message = getString(stringId);
            // The host activity must implement ResultDelegateActivity; the cast fails otherwise.
            final ResultDelegateActivity activity  = (ResultDelegateActivity)getActivity();
            AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                    .setTitle(numPendingUploads);
            builder.setMessage(message);
            // The OK listener receives the error type, activity and fragment so it can start a
            // login for the reauthentication case.
            return builder
                    .setPositiveButton(R.string.ok_btn, new ErrorDialogClickListener(errorId, activity, frag))
                    .create();
        }
    }
}
