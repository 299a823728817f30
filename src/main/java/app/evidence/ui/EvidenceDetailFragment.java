/*
 * Shows one captured piece of evidence (photo, video or audio) with its title, ID, categories,
 * capture date and time, map location and upload state, and lets the user edit and save that
 * metadata. onCreateView binds the views by hand, then onViewCreated reads the evidence id from
 * the arguments, restores saved edit and playback state, starts watching the activity intent's
 * data URI and calls refreshView. refreshView reloads the evidence from the repository and drives
 * visibility, field enablement, the upload button and the media preview. Edit mode is one shared
 * flag: handleFocus turns it on, and Save (doSave, then exitEditMode) or Cancel (resetFields) turn
 * it off. Audio review time is kept in playbackTracker across pause, resume and saved state, and
 * is reported to analytics in onDestroy.
 */
package app.evidence.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBindings;

import com.ixlevik.EvidenceManager;
import com.ixlevik.R;
import com.ixlevik.map.MapController;
import com.ixlevik.model.provider.EvidenceContract.ImportStatus;
import com.ixlevik.model.provider.EvidenceContract.UploadStatus2;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.config.MobileConfigManager;
import com.ixlevik.sdk.model.ModelError;
import com.ixlevik.sdk.model.config.CaptureConfig;
import com.ixlevik.sdk.ui.components.CategoryFieldRow;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import dagger.android.support.AndroidSupportInjection;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

import app.activity.ToolbarActivity;
import analytics.Analytics;
import analytics.AnalyticsProperty;
import app.camera.CallbackAdapter;
import app.capture.CaptureConfigValidator;
import app.capture.Evidence;
import app.capture.Evidence.MediaType;
import app.capture.EvidenceRepository;
import app.capture.ThumbnailUtils;
import app.databinding.EvidenceDetailBinding;
import app.evidence.EvidenceMetrics;
import app.evidence.PlaybackMetrics;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import media.player.MediaPlaybackController;
import app.ui.NavBar;
import app.ui.UiUtils;
import app.ui2.RegexFieldValidator;
import app.util.AppUtils;
import app.util.FileUtils;
import evidence.db.UploadQueueHelper;

/**
 * Receives bottom toolbar clicks through NavBar.NavBarClickListener, and focus changes of the
 * title and ID fields through OnFocusChangeListener.
 */
public class EvidenceDetailFragment extends Fragment implements NavBar.NavBarClickListener, View.OnFocusChangeListener {
    /**
     * Built in onViewCreated from the saved-state bundle; onPause, onResume, onSaveInstanceState
     * and onDestroy all use it, so onViewCreated must have run before any of them.
     */
    public PlaybackMetrics playbackTracker;
    /**
     * True while the user edits metadata. While it is set, refreshView leaves the title, ID and
     * category fields alone so typed text survives a refresh. It is saved under KEY_EDIT_MODE.
     */
    public boolean editMode;
    /**
     * Handed to each MediaPlaybackController that refreshView builds for audio evidence.
     */
    public final MediaPlaybackController.PlaybackListener playerListener = new DetailCallback(this);

    /**
     * The audio player's listener: the player reaches this fragment's play timers through it.
     */
    public static class DetailCallback implements MediaPlaybackController.PlaybackListener {
        public final EvidenceDetailFragment fragment;

        public DetailCallback(EvidenceDetailFragment fragment) {
            this.fragment = fragment;
        }
    }

    /**
     * The Handler on the main looper makes onChange run on the UI thread, so it may touch views.
     * On a change to the watched URI it reloads the screen and then asks the host to navigate
     * back.
     */
    public final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            logger.info("onChange({})", selfChange);
            // host is cleared in onDestroy and onDetach, so a notice that arrives after either of
            // them does nothing.
            if (host != null) {
                refreshView();
                host.navigateBack();
            }
        }
    };

    /**
     * Also used as the logger's name.
     */
    public static final String TAG = EvidenceDetailFragment.class.getSimpleName();

    /**
     * 24-hour hours and minutes, fixed to Locale.US, so a capture at 2:05 PM shows as 14:05. It is
     * static and shared by all instances, and it is only used from refreshView on the UI thread.
     */
    public static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.US);

    /**
     * The injected fields are filled by AndroidSupportInjection.inject in onAttach.
     * applicationSettings is cleared again in onDestroy and onDetach, and thumbnailGenerator is
     * cleared in onDetach.
     */
    @Inject
    public ApplicationSettings applicationSettings;
    @Inject
    public MobileConfigManager<CaptureConfig> captureConfigManager;
    @Inject
    public EvidenceRepository evidenceRepository;
    @Inject
    public EvidenceManager thumbnailGenerator;
    @Inject
    public Analytics analytics;
    @Inject
    public CaptureConfigValidator metadataValidator;
    /**
     * Used here only by refreshView, to get the upload status for the evidence's contentId.
     */
    @Inject
    public UploadQueueHelper statusResolver;
    /**
     * Added in onResume and removed in onPause, so only a resumed fragment receives capture-config
     * updates.
     */
    public final MobileConfigManager.ConfigListener<CaptureConfig> configListener = new CaptureConfigListener(this);

    public final Logger logger = LoggerFactory.getLogger(TAG);

    /**
     * The application context, set in onViewCreated and cleared in onDestroy. It is used for the
     * toast, the thumbnail lookups and the audio player, so none of them holds the activity.
     */
    public Context appContext;
    public MediaPlaybackController audioPlayer;
    /**
     * Working copy of the categories being edited. refreshView fills it only when it is empty, so
     * category edits in progress survive a refresh. resetFields and doSave replace it.
     */
    public ArrayList<String> categories = new ArrayList<>();
    /**
     * Set only from a video thumbnail that loads as a BitmapDrawable.
     */
    public Float dominantColor;
    public EvidenceDetailHost host;
    /**
     * Read from the "ID" argument; it is -1 when the argument is absent.
     */
    public long evidenceId;
    public EvidenceDetailBinding binding;
    /**
     * Whether audio should resume. onPause sets it from the player, onResume uses it once and
     * clears it, and onSaveInstanceState saves it so a recreated fragment resumes too.
     */
    public boolean playWhenReady = false;
    /**
     * Built in onViewCreated for the ID field layout and detached in onDestroyView.
     */
    public RegexFieldValidator fieldWatcher;
    /**
     * Seek position restored from saved state. refreshView applies it once, when it first builds
     * the audio player.
     */
    public int mediaPositionMs = 0;
    /**
     * Keeps the content observer from being registered twice. onViewCreated, onStart and doSave
     * call registerObserver, while onStop and doSave call unregisterObserver.
     */
    public boolean observerRegistered = false;
    public Evidence evidence;
    public MapController mapController;
    /**
     * Created in onViewCreated with the default locale: the full month name, a two-digit day and a
     * four-digit year.
     */
    public SimpleDateFormat dateFormat;

    /**
     * The contract the hosting activity must meet. onViewCreated casts getActivity() to it, so an
     * activity that does not implement it throws ClassCastException there.
     */
    public interface EvidenceDetailHost {
        void onEvidenceDeleted(long id);

        void onEvidenceUpdated(long id);

        void showError(String error);

        void loadEvidence(long evidenceId);

        /**
         * Decides whether the left toolbar item shows the Done text or a back icon, and whether a
         * left click outside edit mode goes back.
         */
        boolean isStandalone();

        void navigateBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        binding.categoryFieldRow.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            if (!editMode) {
                doSave(false, false);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        // Injection runs before super.onAttach, so the injected fields are set before any later
        // lifecycle callback reads them.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        View root = inflater.inflate(R.layout.evidence_detail_fragment, container, false);
        int i = R.id.EvidenceNoLocation;
        TextView EvidenceNoLocation = ViewBindings.findChildViewById(root, i);
        if (EvidenceNoLocation != null) {
            i = R.id.NextMapType;
            Button NextMapType = ViewBindings.findChildViewById(root, i);
            if (NextMapType != null) {
                i = R.id.SlideContainer;
                LinearLayout SlideContainer = ViewBindings.findChildViewById(root, i);
                if (SlideContainer != null) {
                    i = R.id.TitleRow;
                    TextInputLayout TitleRow = ViewBindings.findChildViewById(root, i);
                    if (TitleRow != null) {
                        i = R.id.audio_playback_stub;
                        ViewStub audio_playback_stub = ViewBindings.findChildViewById(root, i);
                        if (audio_playback_stub != null) {
                            i = R.id.category_field_row;
                            CategoryFieldRow category_field_row = ViewBindings.findChildViewById(root, i);
                            if (category_field_row != null) {
                                i = R.id.date_header;
                                LinearLayout date_header = ViewBindings.findChildViewById(root, i);
                                if (date_header != null) {
                                    i = R.id.evidence_container;
                                    FrameLayout evidence_container = ViewBindings.findChildViewById(root, i);
                                    if (evidence_container != null) {
                                        i = R.id.evidence_date;
                                        TextView evidence_date = ViewBindings.findChildViewById(root, i);
                                        if (evidence_date != null) {
                                            i = R.id.evidence_map;
                                            ImageView evidence_map = ViewBindings.findChildViewById(root, i);
                                            if (evidence_map != null) {
                                                i = R.id.evidence_map_container;
                                                FrameLayout evidence_map_container = ViewBindings.findChildViewById(root, i);
                                                if (evidence_map_container != null) {
                                                    i = R.id.evidence_preview_thumbnail;
                                                    ImageView evidence_preview_thumbnail = ViewBindings.findChildViewById(root, i);
                                                    if (evidence_preview_thumbnail != null) {
                                                        i = R.id.evidence_time;
                                                        TextView evidence_time = ViewBindings.findChildViewById(root, i);
                                                        if (evidence_time != null) {
                                                            i = R.id.evidence_title_edit;
                                                            TextInputEditText evidence_title_edit = ViewBindings.findChildViewById(root, i);
                                                            if (evidence_title_edit != null) {
                                                                i = R.id.focus_fix;
                                                                LinearLayout focus_fix = ViewBindings.findChildViewById(root, i);
                                                                if (focus_fix != null) {
                                                                    i = R.id.id_edit_text;
                                                                    TextInputEditText id_edit_text = ViewBindings.findChildViewById(root, i);
                                                                    if (id_edit_text != null) {
                                                                        i = R.id.id_field_layout;
                                                                        TextInputLayout id_field_layout = ViewBindings.findChildViewById(root, i);
                                                                        if (id_field_layout != null) {
                                                                            i = R.id.loading_overlay;
                                                                            TextView loading_overlay = ViewBindings.findChildViewById(root, i);
                                                                            if (loading_overlay != null) {
                                                                                i = R.id.location_fields;
                                                                                LinearLayout location_fields = ViewBindings.findChildViewById(root, i);
                                                                                if (location_fields != null) {
                                                                                    i = R.id.photo_and_video_container;
                                                                                    FrameLayout photo_and_video_container = ViewBindings.findChildViewById(root, i);
                                                                                    if (photo_and_video_container != null) {
                                                                                        i = R.id.play_button;
                                                                                        ImageView play_button = ViewBindings.findChildViewById(root, i);
                                                                                        if (play_button != null) {
                                                                                            i = R.id.save_and_upload_button;
                                                                                            MaterialButton save_and_upload_button = ViewBindings.findChildViewById(root, i);
                                                                                            if (save_and_upload_button != null) {
                                                                                                // The arguments follow EvidenceDetailBinding's
                                                                                                // constructor order, root first; the root is cast to
                                                                                                // LinearLayout, so the layout's root must be one.
                                                                                                this.binding = new EvidenceDetailBinding(
                                                                                                        (LinearLayout) root,
                                                                                                        EvidenceNoLocation,
                                                                                                        NextMapType,
                                                                                                        SlideContainer,
                                                                                                        TitleRow,
                                                                                                        audio_playback_stub,
                                                                                                        category_field_row,
                                                                                                        date_header,
                                                                                                        evidence_container,
                                                                                                        evidence_date,
                                                                                                        evidence_map,
                                                                                                        evidence_map_container,
                                                                                                        evidence_preview_thumbnail,
                                                                                                        evidence_time,
                                                                                                        evidence_title_edit,
                                                                                                        focus_fix,
                                                                                                        id_edit_text,
                                                                                                        id_field_layout,
                                                                                                        loading_overlay,
                                                                                                        location_fields,
                                                                                                        photo_and_video_container,
                                                                                                        play_button,
                                                                                                        save_and_upload_button);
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
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // This is reached only when some lookup returned null. i still holds that view's ID, so
        // the message names the missing resource.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(i)));
    }

    @Override
    public void onDestroy() {
        // Audio review timings are reported only when evidence is still loaded and is audio. For
        // example, with getTotalMs 90000 and getPlayMs 60000, play is 60.0 s, stopped is 30.0 s
        // and total is 90.0 s.
        if (evidence != null && evidence.mediaType == Evidence.MediaType.AUDIO) {
            final long totalPlayTimeMS = playbackTracker.getPlayMs();
            final long totalStoppedTimeMS = playbackTracker.getTotalMs() - totalPlayTimeMS;
            final long totalTimeMs = playbackTracker.getTotalMs();
            final double totalPlayTimeSeconds = totalPlayTimeMS / 1000.0;
            final double totalStoppedTimeSeconds = totalStoppedTimeMS / 1000.0;
            final double totalTimeSeconds = totalTimeMs / 1000.0;
            final double audioDurationSeconds = evidence.durationSeconds / 1000.0;

            // Negative values are only logged; the timings are still reported below.
            if (totalPlayTimeSeconds < 0 || totalStoppedTimeSeconds < 0) {
                logger.error("Play or stopped time < 0, play time: $totalPlayTimeSeconds stopped time: $totalStoppedTimeSeconds");
            }
            // Only when some play time exists, the rounded seconds are added to the running total
            // and Last Play Date is stamped. For example, 2.4 s adds 2.0, and 0.3 s adds 0.0 but
            // still stamps the date.
            if (totalPlayTimeSeconds > 0) {
                final double totalPlaytimeMetric = Math.round(totalPlayTimeSeconds);
                analytics.incrementProperty("Total Audio Play Time", totalPlaytimeMetric);
                analytics.setPeopleProperties(java.util.Collections.singletonList(new AnalyticsProperty("Last Play Date", new Date())));
            }
            // buildEvidenceMetrics must return a list that supports add, because the four timing
            // properties are appended to it.
            final List<AnalyticsProperty> properties = EvidenceMetrics.buildEvidenceMetrics(evidence);
            properties.add(new AnalyticsProperty("Duration", audioDurationSeconds));
            properties.add(new AnalyticsProperty("Stopped Time", totalStoppedTimeSeconds));
            properties.add(new AnalyticsProperty("Playing Time", totalPlayTimeSeconds));
            properties.add(new AnalyticsProperty("Total Time", totalTimeSeconds));
            analytics.track("Evidence Review", properties);
        }

        // The fields are cleared only after the review event is built. analytics is not cleared,
        // because it is still used after super.onDestroy.
        evidence = null;
        applicationSettings = null;
        host = null;
        super.onDestroy();
        analytics.flush();
        getLifecycle().removeObserver(mapController);
        appContext = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The player's views live inside the inflated stub of this view. It is torn down here, and
        // progress callbacks are removed before the MediaPlayer is released. Nulling audioPlayer
        // makes refreshView build a fresh player if the view is created again.
        if (audioPlayer != null) {
            // 5: destroyed
            audioPlayer.setState(5);
            audioPlayer.handler.removeCallbacks(audioPlayer.progressUpdater);
            MediaPlayer player = audioPlayer.mediaPlayer;
            if (player != null) {
                player.release();
            }
            audioPlayer.mediaPlayer = null;
            audioPlayer = null;
        }

        // Detached before the binding is dropped. After this, binding is null, so nothing that
        // touches it may run until onCreateView runs again.
        fieldWatcher.detachView();
        fieldWatcher = null;
        this.binding = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logger.debug("onDetach()");
        // These are cleared so the detached fragment holds neither the activity nor the injected
        // services.
        this.host = null;
        this.evidence = null;
        this.thumbnailGenerator = null;
        this.applicationSettings = null;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Gaining focus outside edit mode enters edit mode without moving the cursor. Losing
        // focus, or focus while already editing, is ignored here.
        if (b && !editMode) {
            handleFocus(view, false);
        }
    }

    /**
     * Focus moves to the neutral focusFix view so the title and ID fields lose focus. A later tap
     * on either field then fires onFocusChange(true) again and re-enters edit mode.
     */
    public void exitEditMode() {
        editMode = false;
        applyEditState(null, false);
        UiUtils.hideKeyboard(getActivity(), requireActivity().getCurrentFocus());
        binding.focusFix.requestFocus();
    }

    /**
     * While editing, the location fields and the media preview are hidden. setFocus puts the
     * cursor at the end of the ID text, and the keyboard is shown only when v is the title or ID
     * field. Leaving edit mode restores the transparent date header, the audio surface and both
     * hidden sections.
     */
    public final void applyEditState(View v, boolean setFocus) {
        updateToolbar();
        if (editMode) {
            binding.locationFields.setVisibility(View.GONE);

            binding.evidenceContainer.setVisibility(View.GONE);
            if (setFocus) {
                binding.idEditText.setSelection(binding.idEditText.getText().length());
            }
            if (v == binding.evidenceTitleEdit || v == binding.idEditText) {
                UiUtils.showKeyboard(getActivity(), v);
            }
        } else {
            binding.dateHeader.setBackgroundColor(getResources().getColor(R.color.transparent));
            if(audioPlayer != null) {
                audioPlayer.surfaceView.setVisibility(View.VISIBLE);
            }
            binding.locationFields.setVisibility(View.VISIBLE);
            binding.evidenceContainer.setVisibility(View.VISIBLE);
        }
    }

    public void updateToolbar() {
        // Edit mode shows Cancel on the left and Save on the right, with no icon or title.
        // Otherwise the right item is Edit, and the non-edit branch needs host to be non-null.
        if (editMode) {
            getBottomBar().setLeftIconRes(0);
            getBottomBar().rightIcon = null;
            getBottomBar().setLeftTextRes(R.string.cancel_btn);
            getBottomBar().setRightTextRes(R.string.save_btn);
            getBottomBar().setTitle("");
        } else {
            if (host.isStandalone()) {
                getBottomBar().setLeftTextRes(R.string.btn_done);
                getBottomBar().setLeftIconRes(0);
            } else {
                // The left text is cleared and applied to its view so only the back icon shows.
                getBottomBar().leftText = null;
                getBottomBar().applyText(getBottomBar().leftTextView, null);
                getBottomBar().setLeftIconRes(R.drawable.ic_back);
            }
            getBottomBar().rightIcon = null;
            getBottomBar().setRightTextRes(R.string.edit);
            getBottomBar().setTitleRes(R.string.screen_name_evidence_review);
        }
    }

    /**
     * Hands off to the activity's back handling. It does nothing when the fragment is detached.
     */
    public final void goBack() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onNavItemClick(View view, int id) {
        // In edit mode the right item is Save. Because overwriteCaseIdIfInvalid is false, the
        // write is tried even when validation fails, and errors are shown. Edit mode stays on only
        // if cacheEvidence throws.
        if (editMode) {

            // 2: right item
            if (id == 2) {
                if (doSave(false, true)) {
                    exitEditMode();
                }

            } else {
                // Any other item in edit mode is Cancel: the edits are discarded.
                resetFields();
            }

        } else {
            if (id == 2) {
                // The Edit button enters edit mode on the ID field with setFocus true. The cursor
                // goes to the end, the keyboard opens, and trackView receives the bottom bar as
                // its source.
                handleFocus(binding.idEditText, true);

            } else if (host.isStandalone()) {
                // Outside edit mode, any non-right item leaves the screen only when the host is
                // standalone.
                goBack();
            }
        }
    }

    @Override
    public void onNavItemPress(View view, int id) {
        // On a press of the left item outside edit mode, the screen goes back, whether or not the
        // host is standalone.
        if (!editMode) {
            // 1: left item
            if (id == 1) {
                goBack();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The fragment stops receiving config updates while it is not resumed.
        captureConfigManager.listeners.remove(configListener);

        if (audioPlayer != null) {
            // Whether audio was playing is remembered before the pause, so onResume can restart
            // it. Without a player, playWhenReady keeps its earlier value, for example one
            // restored from saved state.
            playWhenReady = audioPlayer.isPlaying();
            // 4: paused
            audioPlayer.setState(4);

        }
        playbackTracker.pauseTimers(playWhenReady);
    }

    /**
     * Rebuilds the whole screen from the stored evidence. It is called from onViewCreated and from
     * content-change notices, and it leaves the screen when the evidence no longer exists.
     */
    public void refreshView() {
        logger.debug("refreshView");

        evidence = evidenceRepository.getEvidence(evidenceId, true);
        if (evidence == null) {
            goBack();
            return;
        }
        // Evidence that has no categories is read again on every refresh, because the working copy
        // stays empty.
        if (categories.isEmpty()) {
            categories = evidence.getCategories();
        }

        // The fields are overwritten only outside edit mode. An empty caseId leaves the ID field's
        // text as it was.
        if (!editMode) {
            binding.evidenceTitleEdit.setText(evidence.title);
            if (!TextUtils.isEmpty(evidence.caseId)) {
                binding.idEditText.setText(evidence.caseId);
            }

            binding.categoryFieldRow.setCategories(categories);
        }

        binding.evidenceDate.setText(dateFormat.format(evidence.dateCaptured));
        binding.evidenceTime.setText(TIME_FORMAT.format(evidence.dateCaptured));

        UploadStatus2 uploadState = statusResolver.getUploadStatus(evidence.contentId);
        // Any of these seven queued or active states turns the button into Cancel Upload; every
        // other state, including null, shows Upload.
        if (uploadState == UploadStatus2.IN_PROGRESS
                || uploadState == UploadStatus2.WAITING_INTERNET
                || uploadState == UploadStatus2.PENDING
                || uploadState == UploadStatus2.WAITING_LOGIN
                || uploadState == UploadStatus2.WAITING_SERVER_CONNECTIVITY
                || uploadState == UploadStatus2.WAITING_WIFI
                || uploadState == UploadStatus2.PAUSED) {
            setUploadButtonState(true);
        } else {
            setUploadButtonState(false);
        }

        // Editing is allowed only with no upload status, or after a cancel or failure, and never
        // once uploaded. For example, PENDING gives a Cancel Upload button with editing off, while
        // FAILED gives an Upload button with editing on.
        boolean editEnabled = uploadState == null || uploadState == UploadStatus2.CANCELED || uploadState == UploadStatus2.FAILED;

        if (evidence.isUploaded()) {
            editEnabled = false;
        }

        // If editing becomes disallowed mid-edit, for example because an upload was queued, the
        // edits are discarded and edit mode ends.
        if (editMode && !editEnabled) {
            resetFields();
        }

        // Uploaded evidence hides the button and leaves the screen, but the rest of this refresh
        // still runs.
        if (evidence.isUploaded()) {
            binding.saveAndUploadButton.setVisibility(View.GONE);
            goBack();
        }

        binding.categoryFieldRow.setAllowCategoryChanges(editEnabled);

        // Item 2 is the right toolbar item, which is Edit or Save. The text fields follow
        // editEnabled.
        if (!editEnabled) {
            binding.evidenceTitleEdit.setEnabled(false);
            binding.idEditText.setEnabled(false);
            getBottomBar().setItemEnabled(false, 2);
        } else {
            binding.evidenceTitleEdit.setEnabled(true);
            binding.idEditText.setEnabled(true);
            getBottomBar().setItemEnabled(true, 2);
        }

        // The map appears only for evidence with a location, which is handed to mapController;
        // onViewCreated must have created it first.
        if (evidence != null && evidence.location != null) {
            binding.evidenceMapContainer.setVisibility(View.VISIBLE);
            mapController.location = evidence.location.getLocation();
        }

        final File file = evidence.getFile();
        final boolean canRead = file.canRead();
        // The preview needs a readable file, and the evidence must be neither importing nor
        // saving. IMPORT_OR_SAVE_ERROR only adds a toast, so a readable file in that state still
        // shows its preview.
        boolean canShowThumbnail = canRead && evidence.readyState != ImportStatus.IMPORTING && evidence.readyState != ImportStatus.SAVING;
        logger.debug("Ready state is " + evidence.readyState + " can show thumbnail? " + canShowThumbnail);

        if (evidence.readyState == ImportStatus.IMPORT_OR_SAVE_ERROR) {
            Toast.makeText(appContext, getString(R.string.error_import_or_save_error), Toast.LENGTH_LONG).show();
        }

        if (canShowThumbnail) {
            binding.loadingOverlay.setVisibility(View.GONE);

            if (evidence.mediaType == MediaType.AUDIO) {
                binding.photoAndVideoContainer.setVisibility(View.GONE);

                //inflate audio playback stub
                if (audioPlayer == null) {
                    final ViewGroup viewGroup = (ViewGroup) binding.audioPlaybackStub.inflate();
                    audioPlayer = new MediaPlaybackController(appContext, evidence.getFile(), 1, playerListener);
                    audioPlayer.createSeekBarView(viewGroup);
                    audioPlayer.createTimerView(viewGroup);
                    audioPlayer.createPlayPauseView(viewGroup);
                    audioPlayer.createSurfaceView(viewGroup);

                    // A duration is set only when it is positive, and the restored seek position
                    // is applied to the new player.
                    if (evidence.durationSeconds > 0) {
                        audioPlayer.setDuration(evidence.durationSeconds);
                    }
                    audioPlayer.setSeekPosition(mediaPositionMs);
                }
            } else {
                //if thumbnail file does not exist, generate it
                final ThumbnailUtils.ThumbnailSize size;
                // Videos use the aspect-preserving detail size; photos use the plain detail size.
                if (evidence.mediaType == MediaType.VIDEO) {
                    size = ThumbnailUtils.ThumbnailSize.EV_DETAIL_PRESERVE_ASPECT_RATIO;
                } else {
                    size = ThumbnailUtils.ThumbnailSize.EV_DETAIL;
                }
                File thumbnailFile = ThumbnailUtils.getThumbnailFile(evidence.getFile(), evidence.mediaType, size, appContext);
                logger.debug("thumbnail file is: " + thumbnailFile + " and it exists? " + thumbnailFile.exists());
                // With no thumbnail file, the loading overlay shows, and generation is requested
                // only when the evidence is READY.
                if (!thumbnailFile.exists()) {
                    binding.loadingOverlay.setVisibility(View.VISIBLE);
                    binding.playButton.setVisibility(View.GONE);

                    if (evidence.readyState == ImportStatus.READY) {
                        //generates thumbnails for provided evidence
                        thumbnailGenerator.generateThumbnails(evidence, Collections.singletonList(size));
                    }
                } else {
                    binding.loadingOverlay.setVisibility(View.GONE);
                    Drawable drawable = null;
                    try {
                        // The drawable is loaded from the evidence file at the same size. A
                        // missing file is only logged, which leaves the previous image in place.
                        drawable = ThumbnailUtils.loadThumbnail(file, evidence.mediaType, size, appContext);
                    } catch (java.io.FileNotFoundException e) {
                        logger.warn("thumbnail missing: " + thumbnailFile, e);
                    }
                    if (drawable != null) {
                        binding.evidencePreviewThumbnail.setImageDrawable(drawable);
                        if (evidence.mediaType == MediaType.VIDEO && drawable instanceof BitmapDrawable) {
                            dominantColor = ThumbnailUtils.extractDominantColor(((BitmapDrawable) drawable).getBitmap());
                        }
                    }
                }

                // This runs after the missing-thumbnail branch, so a video shows its play button
                // even while its thumbnail is still being made.
                if(evidence.mediaType == MediaType.PHOTO) {
                    binding.playButton.setVisibility(View.GONE);
                } else {
                    binding.playButton.setVisibility(View.VISIBLE);
                }

                // Tapping the preview hands this fragment and the media file to
                // OpenMediaClickListener.
                binding.evidencePreviewThumbnail.setOnClickListener(new OpenMediaClickListener(this, file));
                binding.photoAndVideoContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // An unreadable file wins over IMPORTING. Any other state that blocks the preview,
            // such as SAVING, shows the generic loading text.
            if (!canRead) {
                logger.error("cannot read file for evidence " + evidence);
                binding.loadingOverlay.setText(R.string.ev_status_file_unreadable);
            } else if (evidence.readyState == ImportStatus.IMPORTING) {
                binding.loadingOverlay.setText(R.string.importing);
            } else {
                binding.loadingOverlay.setText(R.string.loading);
            }
            binding.loadingOverlay.setVisibility(View.VISIBLE);
            binding.playButton.setVisibility(View.GONE);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The config listener is registered again, as the counterpart of the removal in onPause.
        captureConfigManager.addListener(configListener, false);

        // The storage dialog is shown on every resume while external storage is not mounted.
        if (!FileUtils.isExternalStorageMounted()) {
            AppUtils.showStorageUnavailableDialog(getActivity());
        }

        // Playback restarts only if it was playing before the pause and the player reports itself
        // playable. playWhenReady is cleared either way, so the resume happens at most once.
        if ((audioPlayer != null) && playWhenReady) {
            //resume playback
            if (audioPlayer.playable) {
                // 3: playing
                audioPlayer.setState(3);
            }

            playWhenReady = false;
        }

        // The tracker is told the page is visible again, with the time of the resume.
        playbackTracker.setPageResumeTimestamp(System.currentTimeMillis());
        playbackTracker.setPagePaused(false);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here with the current default locale, before refreshView formats the capture date.
        dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault());

        binding.saveAndUploadButton.setOnClickListener(new ActionClickListener(this));

        mapController = new MapController(binding.evidenceMap);
        getViewLifecycleOwner().getLifecycle().addObserver(mapController);

        binding.evidenceMap.setOnTouchListener(new MapTouchListener(this));
        getBottomBar().clickListener = this;
        getBottomBar().setTitleRes(R.string.evidence);

        // The host must be set before refreshView and updateToolbar, which call isStandalone and
        // navigateBack.
        this.host = (EvidenceDetailHost) getActivity();

        appContext = requireContext().getApplicationContext();
        // getArguments must be non-null; without an "ID" entry the id is -1.
        evidenceId = getArguments().getLong("ID", -1L);

        host.loadEvidence(evidenceId);

        // fromBundle receives null on first creation and the saved bundle when the fragment is
        // recreated.
        playbackTracker = PlaybackMetrics.fromBundle(savedInstanceState);


        // On first creation playWhenReady keeps its default of false.
        if (savedInstanceState != null) {
            mediaPositionMs = savedInstanceState.getInt(KEY_MEDIA_POSITION_MS, 0);
            editMode = savedInstanceState.getBoolean(KEY_EDIT_MODE, false);
            playWhenReady = savedInstanceState.getBoolean(KEY_PLAY_WHEN_READY, false);
        } else {
            mediaPositionMs = 0;
            editMode = false;
        }
        // appContext, evidenceId and mapController must already be set, because refreshView uses
        // all three.
        // Watching starts before refreshView asks for thumbnails, so their change notice is not missed.
        registerObserver();
        refreshView();
        updateToolbar();

        binding.evidenceTitleEdit.setOnFocusChangeListener(this);
        binding.idEditText.setOnFocusChangeListener(this);

        // Built after refreshView, with the loaded capture config and the case ID prefix from the
        // settings.
        fieldWatcher = new RegexFieldValidator(binding.idFieldLayout, captureConfigManager.loadConfig(), applicationSettings.getCaseIdPrefix());

        binding.categoryFieldRow.setCategoriesChangedListener(new CallbackAdapter(this));

        // The required marker is set only after the categories have been loaded into the row.
        updateRequiredState();

        // A restored fragment is not counted as a new view; only first creation while visible is
        // tracked.
        if (getUserVisibleHint() && savedInstanceState == null) {
            trackView(null);
        }
    }

    /**
     * Outside edit mode, a change to the category list is saved at once without showing errors. In
     * edit mode the change waits for Save.
     */
    public void onItemListChanged() {
        if (!editMode) {
            doSave(false, false);
        }
    }

    /**
     * Applies the required state of the category field row from the capture config.
     */
    public final void updateRequiredState() {
        CaptureConfig config = captureConfigManager.loadConfig();
        // Categories are required when the config disallows upload without one. This method only
        // clears the required error, when at least one category exists, and never raises it.
        boolean isRequired = !config.allowUploadWithoutCategory();
        binding.categoryFieldRow.setRequired(isRequired);
        if(isRequired && binding.categoryFieldRow.getCategories().size() > 0) {
            binding.categoryFieldRow.setShowRequiredError(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible a view is tracked; trackView itself returns when
        // no activity is attached.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            trackView(null);
        }
    }

    public void registerObserver() {
        if (!observerRegistered) {
            //register observer for evidence data changes
            requireActivity().getContentResolver().registerContentObserver(requireActivity().getIntent().getData(), false, contentObserver);
            observerRegistered = true;
        }
    }

    public void unregisterObserver() {
        if (observerRegistered) {
            requireActivity().getContentResolver().unregisterContentObserver(contentObserver);
            observerRegistered = false;
        }
    }

    /**
     * target is the view that started editing, or the bottom bar for the Edit button. In edit mode
     * a null target tracks nothing. A target matching none of the four checks sends Metadata Edit
     * with no Source property.
     */
    public final void trackView(Object target) {
        if (!getUserVisibleHint() || getActivity() == null) {
            return;
        }
        logger.debug("trackView()");
        // For example, focusing the title outside edit mode sets editMode in handleFocus first,
        // then tracks the Evidence Edit screen and Metadata Edit with Source Title Row.
        if (editMode && target != null) {
            analytics.trackScreen("Evidence Edit");
            ArrayList<AnalyticsProperty> properties = new ArrayList<>();
            if (target.equals(binding.evidenceTitleEdit)) {
                properties.add(new AnalyticsProperty("Source", "Title Row"));
            } else if (target.equals(binding.idEditText)) {
                properties.add(new AnalyticsProperty("Source", "ID Row"));
            } else if (target.equals(binding.categoryFieldRow)) {
                properties.add(new AnalyticsProperty("Source", "Category Row"));
            } else if (getBottomBar().equals(target)) {
                properties.add(new AnalyticsProperty("Source", "Edit Button"));
            }
            analytics.track("Metadata Edit", properties);
        } else if (!editMode) {
            analytics.trackScreen("Evidence Review");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Timings, the play flag and the seek position are written only when a player exists.
        // Otherwise the position is 0 and the play keys are absent, so a restore reads false.
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_EDIT_MODE, editMode);

        boolean playing;
        if (audioPlayer != null) {
            // A resume still pending from onPause counts as playing, so audio that onPause paused
            // restarts after the fragment is recreated.
            playing = playWhenReady || audioPlayer.isPlaying();
            playbackTracker.pauseTimers(playing);
            outState.putLong("KEY_TOTAL_TIME_MS", playbackTracker.getTotalMs());
            outState.putLong("KEY_PLAY_TIME_MS", playbackTracker.getPlayMs());
            outState.putBoolean(KEY_PLAY_WHEN_READY, playing);
            outState.putInt(KEY_MEDIA_POSITION_MS, audioPlayer.getSeekPosition());
        } else {
            outState.putInt(KEY_MEDIA_POSITION_MS, 0);
        }
    }

    @Override
    public void onStart() {
        logger.debug("onStart()");
        super.onStart();
        // Watching for changes happens only while the fragment is started; onStop stops it before
        // super.onStop.
        registerObserver();
    }

    @Override
    public void onStop() {
        logger.debug("onStop()");
        unregisterObserver();
        super.onStop();
    }

    // Any interaction other than the toolbar puts the view into edit mode
    public final void handleFocus(View view, boolean setFocus) {
        // Tracking and pausing the audio happen only on the switch into edit mode. A second focus
        // change while editing only lays the view out again.
        final boolean previousEditModeState = editMode;
        editMode = true;
        applyEditState(view, setFocus);
        if (!previousEditModeState) {
            trackView(setFocus ? getBottomBar() : view);
            if (audioPlayer != null && audioPlayer.isPlaying()) {
                // 4: paused
                audioPlayer.setState(4);
            }
        }
    }

    /**
     * Discards the edits by refilling the categories, title and ID from the stored evidence, then
     * leaves edit mode. It needs evidence to be non-null.
     */
    public final void resetFields() {
        categories = evidence.getCategories();
        binding.categoryFieldRow.setCategories(categories);

        binding.evidenceTitleEdit.setText(evidence.title);
        binding.idEditText.setText(evidence.caseId);

        exitEditMode();
    }

    /**
     * Saves metadata back to evidence. Validates both ID field and category fields.
     *
     * @param overwriteCaseIdIfInvalid if true, nothing is saved when validation fails.
     * @param requestSave              if true, validation errors are shown.
     * @return true if the evidence was saved, false if not
     */
    public final boolean doSave(boolean overwriteCaseIdIfInvalid, boolean requestSave) {
        logger.debug("doSave()");

        final String id = binding.idEditText.getText().toString();
        categories = AppUtils.asArrayList(binding.categoryFieldRow.getCategories());
        final String title = binding.evidenceTitleEdit.getText().toString();

        final boolean idChanged = !id.equals(evidence.caseId);
        final boolean titleChanged = !title.equals(evidence.title);
        final ArrayList<String> existingCategories = evidence.getCategories();
        boolean categoryChanged = categories.size() != existingCategories.size();
        if (!categoryChanged) {
            for (String category : categories) {
                if (!existingCategories.contains(category)) {
                    categoryChanged = true;
                    break;
                }
            }
        }
        if (categoryChanged) {
            evidence.setCategories(categories);
        }

        ModelError validationError = null;

        // The old values go to pendingTitle and pendingCaseId, and the new ones go into both the
        // fields and the values map before validation. The evidence object holds the edits even
        // when the write below is skipped.
        evidence.pendingTitle = evidence.title;
        evidence.title = title;
        evidence.values.put("title", title);

        evidence.pendingCaseId = evidence.caseId;
        evidence.caseId = id;
        evidence.values.put("case_id", id);

        // Both validators always run, and the first error is the one reported. The category row's
        // required error follows the category result on every call.
        try {
            metadataValidator.validateEvidenceId(evidence.caseId);
        } catch (ModelError e) {
            validationError = e;
        }
        try {
            metadataValidator.validateCategory(evidence.getCategories());
            binding.categoryFieldRow.setShowRequiredError(false);
        } catch (ModelError e) {
            if (validationError == null) {
                validationError = e;
            }
            binding.categoryFieldRow.setShowRequiredError(true);
        }

        // Show the validation error if requested.
        if (validationError != null && requestSave) {
            host.showError(validationError.getMessage());
        }

        // The write is skipped only when validation failed and overwriteCaseIdIfInvalid is true.
        // Watching stops around the write, so this fragment's own change does not reach
        // contentObserver, which refreshes and navigates back.
        if ((validationError == null || !overwriteCaseIdIfInvalid)) {
            unregisterObserver();
            try {
                evidenceRepository.cacheEvidence(evidence);

                // After caching, the fields are rewritten from the evidence. On success the method
                // returns before registerObserver, so watching resumes at the next
                // registerObserver call, such as the one in onStart.
                binding.idEditText.setText(evidence.caseId);
                binding.evidenceTitleEdit.setText(evidence.title);

                final List<AnalyticsProperty> properties = EvidenceMetrics.buildEvidenceMetrics(evidence);
                final AnalyticsProperty titleProperty = new AnalyticsProperty("Title Updated", titleChanged);
                properties.add(titleProperty);
                properties.add(new AnalyticsProperty("ID Updated", idChanged));
                properties.add(new AnalyticsProperty("Category Updated", categoryChanged));

                analytics.track("Metadata Save", properties);
                analytics.incrementProperty("Metadata Saves", 1.0d);
                // Last Metadata Update is the default-locale date-time string for now, formatted
                // in UTC.
                DateFormat dateFormat = DateFormat.getDateTimeInstance();
                dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                analytics.setPeopleProperties(java.util.Collections.singletonList(new AnalyticsProperty("Last Metadata Update", dateFormat.format(new Date()))));

                return true;
            } catch (ModelError e) {
                // A failed write shows its error whatever requestSave is, watching resumes, and
                // false is returned.
                host.showError(e.getMessage());
            }
            registerObserver();
        }
        return false;
    }

    @SuppressLint("RestrictedApi")
    public final void setUploadButtonState(boolean uploading) {
        if (!uploading) {
            binding.saveAndUploadButton.setText(R.string.upload_btn);
            binding.saveAndUploadButton.setSupportBackgroundTintList(requireContext().getColorStateList(R.color.btn_tint_primary));
        } else {
            binding.saveAndUploadButton.setText(R.string.cancel_upload_btn);
            binding.saveAndUploadButton.setSupportBackgroundTintList(requireContext().getColorStateList(R.color.btn_tint_surface));
        }
    }

    /**
     * Every toolbar call goes through here. The host activity must be a ToolbarActivity, or the
     * cast throws ClassCastException.
     */
    public final NavBar getBottomBar() {
        ToolbarActivity activity = (ToolbarActivity) requireActivity();
        return activity.toolbarHelper;
    }

    /**
     * Keys under which onSaveInstanceState writes values and onViewCreated reads them back.
     */
    private static final String KEY_EDIT_MODE = "KEY_EDIT_MODE";
    private static final String KEY_PLAY_WHEN_READY = "KEY_PLAY_WHEN_READY";
    private static final String KEY_MEDIA_POSITION_MS = "KEY_MEDIA_POSITION_MS";
}
