/*
 * Each test starts an AgencyServer through LoginFlow.startServer and launches home, and tearDown
 * stops the server. Helpers make rows as the capture code does (photo, video, audio, each ending
 * in ready, which polls until the import status is READY), reach screens (showList, openDetail,
 * openCategoryPicker), act as the user (check, filter, tap, confirm, removeChecked), and read what
 * the app passed on (handedToUploads, dialog, message). fetchAgencyConfig stores the settings
 * screen that refetchAgencyConfig needs, so it must run first. A value set on the server reaches
 * the app only at a fetch.
 */
package app.evidence.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixlevik.StartApp.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.capture.Evidence;
import app.capture.ThumbnailUtils;
import app.history.EvidenceListAdapter;

import com.ixlevik.EvidenceManager;
import com.ixlevik.LoginFlow;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.BulkEditActivity;
import com.ixlevik.activity.EvidenceDetailActivity;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.PhotoViewActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.activity.VideoViewActivity;
import com.ixlevik.sdk.activity.CategoryListActivity;
import com.ixlevik.sdk.activity.CountryChooser;
import com.ixlevik.sdk.model.GpsMarker;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import media.player.MediaPlaybackController;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import standin.AgencyServer;

/**
 * Tests the evidence list, detail, bulk edit, pickers, photo view and video playback, driven through the
 * app's own views. Evidence rows are made as the capture screens make them (EvidenceManager and the
 * provider, with real files on disk).
 */
@RunWith(RobolectricTestRunner.class)
public class EvidenceScreensTest {
    /**
     * Started anew for each test, so config values set with setMobileConfigValue never carry over
     * between tests.
     */
    private AgencyServer server;
    private HomeActivity home;
    /**
     * Null until fetchAgencyConfig builds the settings screen.
     */
    private SettingsActivity settings;

    @Before
    public void setUp() throws Exception {
        server = LoginFlow.startServer();
        home = (HomeActivity) StartApp.launch();
    }

    @After
    public void tearDown() {
        // Null when startServer threw before assigning it, so there is nothing to stop.
        if (server != null) server.stop();
    }

    // ---- helpers ----

    /** A photo row as CameraCaptureActivity.savePhoto makes it: a JPEG in the evidence folder, then its row. */
    Evidence photo(GpsMarker.Location location) throws Exception {
        // The location may be null. A non-null location gives the row a map on the detail screen.
        EvidenceManager manager = home.captureStore;
        long time = System.currentTimeMillis();
        // The name comes from the capture time and the MIME type. Its folder may not exist yet,
        // hence the mkdirs.
        File file = manager.createUniqueFile(time, "image/jpeg", null);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // insertEvidence takes the type, a title built from the same time, the path, the MIME
        // type, the time, no duration and the location. saved then runs the save task and waits
        // for READY.
        return saved(manager.repository.insertEvidence(Evidence.MediaType.PHOTO,
                manager.buildTitle(Evidence.MediaType.PHOTO, time), file.getAbsolutePath(), "image/jpeg", time, null, location, 1));
    }

    /** A video row as VideoCaptureController makes it: the row first, then the recording copied into place. */
    Evidence video() throws Exception {
        EvidenceManager manager = home.captureStore;
        // Videos are stamped one second and audio two seconds before now, so rows made in one test
        // have distinct capture times.
        long time = System.currentTimeMillis() - 1000;
        // The recording is written in the temporary folder first. The import task later copies it
        // to the evidence file.
        File recording = new File(manager.getTempDir(), "recording.mp4");
        recording.getParentFile().mkdirs();
        writeMp4(recording);
        File file = manager.createUniqueFile(time, "video/mp4", null);
        file.getParentFile().mkdirs();
        // The row is inserted with the destination path and a duration of 1000 before any file
        // exists at that path.
        Evidence evidence = manager.repository.insertEvidence(Evidence.MediaType.VIDEO,
                manager.buildTitle(Evidence.MediaType.VIDEO, time), file.getAbsolutePath(), "video/mp4", time, 1000L, null, 1);
        EvidenceManager.ImportRequest request = new EvidenceManager.ImportRequest();
        request.mediaId = evidence.contentId;
        request.sourceFile = recording;
        request.destFile = file;
        // The import runs on the thread pool, as the app runs it, so ready has to poll for the
        // row's READY status.
        new EvidenceManager.ImportVideoTask(manager.context, manager.repository).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
        return ready(evidence.contentId);
    }

    /** An audio row as AudioCaptureActivity makes it: the recorder's file handed to importFile. */
    Evidence audio() throws Exception {
        File recording = new File(home.getCacheDir(), "recording.m4a");
        writeMp4(recording);
        // importFile makes the row and takes over the recording in one call, and ready then waits
        // for the import to finish.
        Evidence evidence = home.captureStore.importFile(recording, System.currentTimeMillis() - 2000, false);
        return ready(evidence.contentId);
    }

    Evidence saved(Evidence evidence) throws Exception {
        // The save task runs on the thread pool, and its effect is awaited through the READY
        // status, not through the task.
        new EvidenceManager.SaveItemTask(home.captureStore.repository).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, evidence);
        return ready(evidence.contentId);
    }

    Evidence ready(long id) throws Exception {
        // Polls until the row's import status is READY, then reads the row again, so the caller
        // gets its state after the import.
        waitFor(() -> home.captureStore.repository.getEvidence(id, true).readyState == com.ixlevik.model.provider.EvidenceContract.ImportStatus.READY);
        return home.captureStore.repository.getEvidence(id, true);
    }

    /** A one-second MP4 (ISO base media) with one H.263 video track of one sample. */
    static void writeMp4(File file) throws IOException {
        // The sample's bytes are all zero because only its length matters, and that length goes
        // into stsz.
        byte[] sample = new byte[64];
        byte[] ftyp = box("ftyp", bytes("isom"), i32(0x200), bytes("isom"), bytes("mp41"));
        byte[] matrix = concat(i32(0x10000), i32(0), i32(0), i32(0), i32(0x10000), i32(0), i32(0), i32(0), i32(0x40000000));
        byte[] mvhd = box("mvhd", i32(0), i32(0), i32(0), i32(1000), i32(1000), i32(0x10000), i16(0x100), new byte[10], matrix, new byte[24], i32(2));
        byte[] tkhd = box("tkhd", i32(3), i32(0), i32(0), i32(1), i32(0), i32(1000), new byte[8], i16(0), i16(0), i16(0), i16(0), matrix, i32(176 << 16), i32(144 << 16));
        byte[] mdhd = box("mdhd", i32(0), i32(0), i32(0), i32(1000), i32(1000), i16(0x55c4), i16(0));
        byte[] hdlr = box("hdlr", i32(0), i32(0), bytes("vide"), new byte[12], new byte[1]);
        byte[] vmhd = box("vmhd", i32(1), new byte[8]);
        byte[] dinf = box("dinf", box("dref", i32(0), i32(1), box("url ", i32(1))));
        byte[] d263 = box("d263", bytes("none"), new byte[]{0, 10, 0});
        byte[] s263 = box("s263", new byte[6], i16(1), new byte[16], i16(176), i16(144), i32(0x480000), i32(0x480000), i32(0), i16(1), new byte[32], i16(0x18), i16(-1), d263);
        byte[] stsd = box("stsd", i32(0), i32(1), s263);
        byte[] stts = box("stts", i32(0), i32(1), i32(1), i32(1000));
        byte[] stsc = box("stsc", i32(0), i32(1), i32(1), i32(1), i32(1));
        byte[] stsz = box("stsz", i32(0), i32(0), i32(1), i32(sample.length));
        // the chunk offset is known once the boxes before mdat are: stco's size doesn't change with its value
        int moovSize = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf,
                box("stbl", stsd, stts, stsc, stsz, box("stco", i32(0), i32(1), i32(0))))))).length;
        // The sample begins after ftyp, the whole moov and mdat's 8-byte header. ftyp is 8 + 16 =
        // 24 bytes, so the offset is 24 + moovSize + 8.
        byte[] stco = box("stco", i32(0), i32(1), i32(ftyp.length + moovSize + 8));
        // Rebuilt with the real stco, and the same length as the trial moov, so the offset written
        // in stco holds.
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, box("minf", vmhd, dinf,
                box("stbl", stsd, stts, stsc, stsz, stco)))));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The boxes go in the order ftyp, moov, mdat, which is the order the offset above
            // assumes.
            out.write(concat(ftyp, moov, box("mdat", sample)));
        }
    }

    /**
     * A box's size counts its own 8-byte header. For example, box("url ", i32(1)) has a 4-byte
     * body, so it is 4 + 8 = 12 bytes long.
     */
    static byte[] box(String type, byte[]... parts) throws IOException {
        byte[] body = concat(parts);
        return concat(i32(body.length + 8), bytes(type), body);
    }

    /**
     * Joins the parts in the order given. The IOException is declared only because
     * OutputStream.write(byte[]) declares it.
     */
    static byte[] concat(byte[]... parts) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part);
        return out.toByteArray();
    }

    /**
     * ASCII gives one byte per character, so each four-character box type is exactly four bytes.
     */
    static byte[] bytes(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }

    static byte[] i32(int v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // DataOutputStream writes big-endian, the byte order ISO boxes use.
        new DataOutputStream(out).writeInt(v);
        return out.toByteArray();
    }

    static byte[] i16(int v) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Keeps only the low 16 bits, so i16(-1) gives two 0xFF bytes.
        new DataOutputStream(out).writeShort(v);
        return out.toByteArray();
    }

    /** The evidence ids the app handed to the upload service with the given message (QUEUE, CANCEL). */
    long[] handedToUploads(String message) {
        Intent intent;
        // Takes the application's started services in order, and each one read is used up. A later
        // call sees only services started after it.
        while ((intent = shadowOf(home.getApplication()).getNextStartedService()) != null) {
            android.os.Bundle extras = intent.getExtras();
            // An intent is used only when one of its extras has a value equal to message, whatever
            // that extra's key. Others are skipped and lost.
            if (extras == null || !extras.keySet().stream().anyMatch(k -> message.equals(extras.get(k)))) continue;
            for (String key : extras.keySet()) {
                // Returns the first long array extra of the first matching intent, or null once
                // the queue is empty with no match.
                if (extras.get(key) instanceof long[]) return (long[]) extras.get(key);
            }
        }
        return null;
    }

    EvidenceListFragment showList() throws Exception {
        // Moves to the list page without animation. Idling lets its fragment attach before it is
        // looked up by the pager adapter's tag.
        home.pager.setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        EvidenceListFragment list = (EvidenceListFragment) home.getSupportFragmentManager().findFragmentByTag(home.pagerAdapter.tags.get(1));
        assertNotNull(list);
        return list;
    }

    /** Rows the list shows (the header row left out). */
    static int rows(EvidenceListFragment list) {
        ListView view = list.views.list;
        // With no adapter, 0. Otherwise the header rows are subtracted, so 3 adapter items with 1
        // header give 2, and the first evidence row sits at position 1.
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount();
    }

    public static void filter(HomeActivity home, int position) {
        ListView drawer = home.drawerList;
        // Clicks the drawer item at that position as a user tap would. Idling then applies the
        // filter the click posts.
        drawer.performItemClick(drawer.getChildAt(position), position, drawer.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** Ticks a row's check box, as the user does. */
    static void check(EvidenceListFragment list, long id) {
        ListView view = list.views.list;
        // A ListView creates child row views only when laid out, so it is measured and laid out at
        // 480x2000 before its children are searched.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 2000);
        for (int i = 0; i < view.getChildCount(); i++) {
            // A child's index plus the first visible position gives its adapter position, header
            // rows included, which getItemIdAtPosition expects.
            int position = view.getFirstVisiblePosition() + i;
            if (view.getItemIdAtPosition(position) == id) {
                ((CheckBox) view.getChildAt(i).findViewById(R.id.evidence_row_check)).performClick();
                return;
            }
        }
        // Only rows laid out in the 2000-pixel height can be found. Others fail the test.
        throw new AssertionError("row " + id + " not shown");
    }

    static Dialog dialog(FragmentActivity activity, String tag) {
        // Idling commits pending fragment transactions. The result is null when no fragment has
        // the tag.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment == null ? null : fragment.getDialog();
    }

    static String message(Dialog dialog) {
        // AlertDialog shows its message in the view with android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Logs in, then fetches the agency's config now, as Settings' hidden refresh (a long press on the account row) does. */
    void fetchAgencyConfig() throws Exception {
        LoginFlow.logIn(home);
        // The capture menu is the pager's first page. Its left navigation icon opens Settings.
        CaptureMenuFragment menu = (CaptureMenuFragment) home.getSupportFragmentManager().findFragmentByTag(home.pagerAdapter.tags.get(0));
        menu.getView().findViewById(R.id.nav_bar_left_icon).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The built screen is kept in the settings field, which refetchAgencyConfig reads.
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        refetchAgencyConfig();
    }

    void refetchAgencyConfig() throws Exception {
        // A fetch counts as done when lastFetchTime changes from the value read before the long
        // click. The long click starts it, and waitFor polls for the change.
        long before = settings.configManager.lastFetchTime;
        settings.accountInfoRow.performLongClick();
        waitFor(() -> settings.configManager.lastFetchTime != before);
    }

    AlertDialog openRemoveDialog(EvidenceListFragment list) throws Exception {
        list.views.removeEvidenceButton.performClick();
        // The dialog is a DialogFragment tagged removeEvidence, and each poll through dialog idles
        // the looper until it is shown.
        waitFor(() -> dialog(home, "removeEvidence") != null);
        return (AlertDialog) dialog(home, "removeEvidence");
    }

    /** Ticks the rows, taps Remove and confirms in the DeleteEvidenceDialog. */
    void removeChecked(EvidenceListFragment list, long... ids) throws Exception {
        // With no ids, nothing is checked, and the Remove dialog opens anyway, which the
        // nothing-selected test relies on.
        for (long id : ids) check(list, id);
        AlertDialog confirm = openRemoveDialog(list);
        assertEquals(home.getString(R.string.evidence_delete_dialog_msg), message(confirm));
        confirm(confirm);
    }

    /** Taps the dialog's positive button; the dialog runs its listener, then closes. */
    static void confirm(AlertDialog dialog) throws Exception {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's listener has run once the dialog is no longer showing.
        waitFor(() -> !dialog.isShowing());
    }

    EvidenceDetailActivity openDetail(EvidenceListFragment list, long id) {
        ListView view = list.views.list;
        // Scans every adapter position, header included, because positions from performItemClick
        // must match the ListView's own positions.
        for (int position = 0; position < view.getAdapter().getCount(); position++) {
            if (view.getItemIdAtPosition(position) == id) {
                // A click with no view is enough for the list's click listener, which starts the
                // detail activity.
                view.performItemClick(null, position, id);
                Intent intent = shadowOf(home).getNextStartedActivity();
                assertEquals(EvidenceDetailActivity.class.getName(), intent.getComponent().getClassName());
                // The detail is built and made visible from the intent the list started. Idling
                // then runs what its setup posted.
                EvidenceDetailActivity detail = Robolectric.buildActivity(EvidenceDetailActivity.class, intent).setup().visible().get();
                ShadowLooper.idleMainLooper();
                return detail;
            }
        }
        throw new AssertionError("row " + id + " not in the list");
    }

    // ---- 1. evidence list ----

    @Test
    public void theListShowsTheRowsAndTheDrawerFiltersThem() throws Exception {
        // Both rows exist before the list is first shown.
        Evidence photo = photo(null);
        Evidence video = video();
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 2);
        // a row made while the list is on screen shows without a restart
        Evidence audio = audio();
        // The new audio row reaches the open list through the content change it causes.
        waitFor(() -> rows(list) == 3);
        assertEquals(home.getString(R.string.evidence_list_title_all), list.toolbar.titleView.getText().toString());

        // Drawer position 1 shows photos only, and the one data row sits at position 1, right
        // after the header.
        filter(home, 1);
        waitFor(() -> rows(list) == 1 && list.views.list.getItemIdAtPosition(1) == photo.contentId);
        assertEquals(home.getString(R.string.evidence_list_title_photos), list.toolbar.titleView.getText().toString());
        filter(home, 2);
        waitFor(() -> rows(list) == 1 && list.views.list.getItemIdAtPosition(1) == video.contentId);
        filter(home, 3);
        waitFor(() -> rows(list) == 1 && list.views.list.getItemIdAtPosition(1) == audio.contentId);
        filter(home, 4);
        // Position 4 switches the list to historyAdapter. The test waits for that swap, and the
        // list then shows no rows.
        waitFor(() -> list.views.list.getAdapter() != null && list.listAdapter == list.historyAdapter);
        assertEquals(0, rows(list));

        // the default config (no agency yet) leaves removing out
        assertEquals(View.GONE, list.views.removeEvidenceButton.getVisibility());
    }

    @Test
    public void removeDeletesTheSelectedRowsAndTheirFilesWhereTheAgencyAllowsIt() throws Exception {
        // Set on the server before any fetch. The app sees it only after fetchAgencyConfig.
        server.setMobileConfigValue("allowDeleteEvidence", true);
        Evidence photo = photo(null);
        Evidence video = video();
        Evidence audio = audio();
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 3);
        // Still hidden: the value is on the server, but no fetch has happened yet.
        assertEquals(View.GONE, list.views.removeEvidenceButton.getVisibility());
        fetchAgencyConfig();
        // After the fetch, the Remove button is shown.
        assertEquals(View.VISIBLE, list.views.removeEvidenceButton.getVisibility());

        // Two of the three rows are checked and removed, and the video is left.
        removeChecked(list, photo.contentId, audio.contentId);
        waitFor(() -> rows(list) == 1);
        // Each removed row is gone from the repository, and its file from disk, while the
        // unchecked video keeps both.
        assertNull(home.captureStore.repository.getEvidence(photo.contentId, true));
        assertFalse(photo.getFile().exists());
        assertNull(home.captureStore.repository.getEvidence(audio.contentId, true));
        assertFalse(audio.getFile().exists());
        assertNotNull(home.captureStore.repository.getEvidence(video.contentId, true));
        assertTrue(video.getFile().exists());
        // The selection is emptied once the removal is done.
        assertTrue(list.evidenceAdapter.getSelectedIds().isEmpty());
    }

    @Test
    public void removeConfirmedAfterTheAgencyWithdrewDeletingRemovesNothing() throws Exception {
        server.setMobileConfigValue("allowDeleteEvidence", true);
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        fetchAgencyConfig();
        check(list, photo.contentId);
        AlertDialog confirm = openRemoveDialog(list);

        // the config changes while the dialog is open: the confirm checks it again
        server.setMobileConfigValue("allowDeleteEvidence", false);
        // The new value arrives through a second fetch, which hides the button while the dialog
        // stays open.
        refetchAgencyConfig();
        assertEquals(View.GONE, list.views.removeEvidenceButton.getVisibility());
        // Confirming after the withdrawal must remove nothing, so the row and its file are checked
        // afterwards.
        confirm(confirm);
        assertNotNull(home.captureStore.repository.getEvidence(photo.contentId, true));
        assertTrue(photo.getFile().exists());
    }

    @Test
    public void removeWithNothingSelectedSaysNothingWasRemoved() throws Exception {
        server.setMobileConfigValue("allowDeleteEvidence", true);
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        fetchAgencyConfig();
        // No row is checked, and confirming only shows a toast saying nothing was removed.
        removeChecked(list);
        assertEquals(home.getString(R.string.alert_no_evidence_removed), ShadowToast.getTextOfLatestToast());
        assertNotNull(home.captureStore.repository.getEvidence(photo.contentId, true));
    }

    @Test
    public void selectAllThenEditOpensBulkEditWithEveryRowAndOneRowOpensItsDetail() throws Exception {
        Evidence first = photo(null);
        Evidence second = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 2);

        // The header's select-all checks every row, here two.
        list.headerViews.selectAllItems.performClick();
        list.views.bulkEditEvidenceButton.performClick();
        Intent bulk = shadowOf(home).getNextStartedActivity();
        assertEquals(BulkEditActivity.class.getName(), bulk.getComponent().getClassName());
        // Sorted because the order of ids in the intent is not part of what is tested.
        long[] ids = bulk.getLongArrayExtra("evidence_ids");
        Arrays.sort(ids);
        assertTrue(Arrays.equals(new long[]{first.contentId, second.contentId}, ids));

        // With exactly one row checked, the same edit button opens that row's detail with its id
        // in the ID extra, instead of bulk edit.
        list.uncheckAll();
        check(list, second.contentId);
        list.views.bulkEditEvidenceButton.performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(EvidenceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(second.contentId, detail.getLongExtra("ID", -1));
    }

    @Test
    public void uploadHandsTheSelectedRowsToTheUploadQueue() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        check(list, photo.contentId);
        // Uploading hands the checked ids to the upload service with the QUEUE message and clears
        // the selection.
        list.views.uploadEvidenceButton.performClick();
        assertTrue(Arrays.equals(new long[]{photo.contentId}, handedToUploads("QUEUE")));
        assertTrue(list.evidenceAdapter.getSelectedIds().isEmpty());
    }

    // ---- 2. evidence detail ----

    @Test
    public void theDetailEditsAndSavesTitleCaseIdAndCategoriesAndShowsTheTitleError() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        EvidenceDetailActivity detail = openDetail(list, photo.contentId);
        EvidenceDetailFragment fragment = detail.detailFragment;
        // The title field starts with the row's saved title.
        assertEquals(photo.title, fragment.binding.evidenceTitleEdit.getText().toString());
        // the thumbnail is made in the background, then shown
        waitFor(() -> fragment.binding.evidencePreviewThumbnail.getDrawable() != null);

        detail.toolbarHelper.rightIndicatorButton.performClick();   // Edit
        assertTrue(fragment.editMode);
        // The question mark is a forbidden character. Saving shows the error dialog listing the
        // forbidden characters and stays in edit mode.
        fragment.binding.evidenceTitleEdit.setText("Where?");
        detail.toolbarHelper.rightIndicatorButton.performClick();   // Save
        Dialog error = dialog(detail, "errorDialog");
        assertTrue(message(error), message(error).contains("> < ? * | \\ : and \""));
        assertTrue(fragment.editMode);
        error.dismiss();

        StringBuilder tooLong = new StringBuilder();
        // The loop runs from 0 to MAX_LEN_TITLE inclusive, so the title is one character over the
        // limit. A limit of 5 would give 6 characters.
        for (int i = 0; i <= Evidence.MAX_LEN_TITLE; i++) tooLong.append('a');
        fragment.binding.evidenceTitleEdit.setText(tooLong);
        detail.toolbarHelper.rightIndicatorButton.performClick();
        Dialog tooLongError = dialog(detail, "errorDialog");
        assertNotNull(tooLongError);
        assertTrue(fragment.editMode);
        tooLongError.dismiss();

        // Valid values for title, case id and categories. This save succeeds and leaves edit mode.
        fragment.binding.evidenceTitleEdit.setText("Front door");
        fragment.binding.idEditText.setText("2026-0042");
        fragment.binding.categoryFieldRow.setCategories(Arrays.asList("Traffic", "Incident"));
        detail.toolbarHelper.rightIndicatorButton.performClick();
        assertFalse(fragment.editMode);
        // The row is read again from the repository, so the saved values are checked, not the
        // fields on screen.
        Evidence saved = home.captureStore.repository.getEvidence(photo.contentId, true);
        assertEquals("Front door", saved.title);
        assertEquals("2026-0042", saved.caseId);
        assertEquals(Arrays.asList("Traffic", "Incident"), saved.getCategories());
        // the save time goes to the user's profile, not onto every later event
        assertFalse(MixpanelAPI.getInstance(detail, detail.getString(R.string.mixpanel_token), false)
                .getSuperProperties().has("Last Metadata Update"));
    }

    @Test
    public void uploadFromTheDetailSavesAndQueuesTheRowAndCancelTakesItOut() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        EvidenceDetailActivity detail = openDetail(list, photo.contentId);
        EvidenceDetailFragment fragment = detail.detailFragment;
        // A row not in the queue shows the upload label on this button.
        assertEquals(home.getString(R.string.upload_btn), fragment.binding.saveAndUploadButton.getText().toString());

        fragment.binding.saveAndUploadButton.performClick();
        // The detail passes the ids home in queue_upload_evidence_ids instead of starting the
        // upload itself.
        Intent back = shadowOf(detail).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(Arrays.equals(new long[]{photo.contentId}, back.getLongArrayExtra("queue_upload_evidence_ids")));
        // Robolectric only records the started home, so the test delivers the intent to the
        // running home itself. Home then queues the id.
        home.onNewIntent(back);
        assertTrue(Arrays.equals(new long[]{photo.contentId}, handedToUploads("QUEUE")));
    }

    @Test
    public void cancelUploadOnTheDetailOfAQueuedRowHandsTheCancelToUploadsAndGoesHome() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        check(list, photo.contentId);
        list.views.uploadEvidenceButton.performClick();
        StartApp.deliverStartedServices(home.getApplication());   // the upload service queues the row
        EvidenceDetailActivity detail = openDetail(list, photo.contentId);
        EvidenceDetailFragment fragment = detail.detailFragment;
        // The row's queued state reaches the detail asynchronously, and the button then reads
        // cancel instead of upload.
        waitFor(() -> home.getString(R.string.cancel_upload_btn).equals(fragment.binding.saveAndUploadButton.getText().toString()));

        fragment.binding.saveAndUploadButton.performClick();
        // Cancelling hands the id to the upload service with the CANCEL message and starts home.
        assertTrue(Arrays.equals(new long[]{photo.contentId}, handedToUploads("CANCEL")));
        assertEquals(HomeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(home.captureStore.repository.getEvidence(photo.contentId, true));   // cancelling deletes nothing
    }

    @Test
    public void cancellingTheUploadOfAQueuedRowLetsItsTitleAndIdBeEditedAgain() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        check(list, photo.contentId);
        list.views.uploadEvidenceButton.performClick();
        StartApp.deliverStartedServices(home.getApplication());   // the upload service queues the row
        EvidenceDetailFragment fragment = openDetail(list, photo.contentId).detailFragment;
        waitFor(() -> fragment.binding.evidencePreviewThumbnail.getDrawable() != null);
        // While the row is queued, neither the title nor the case id can be edited.
        assertFalse(fragment.binding.evidenceTitleEdit.isEnabled() || fragment.binding.idEditText.isEnabled());

        fragment.binding.saveAndUploadButton.performClick();   // Cancel upload
        StartApp.deliverStartedServices(home.getApplication());   // the upload service takes the row out of the queue
        // the row's next change notice (here its thumbnails made again) refreshes the open detail
        home.captureStore.generateThumbnails(photo, Arrays.asList(ThumbnailUtils.ThumbnailSize.EV_DETAIL));
        // Once the cancel has been processed and the detail refreshed, both fields can be edited
        // again.
        waitFor(() -> fragment.binding.evidenceTitleEdit.isEnabled() && fragment.binding.idEditText.isEnabled());
    }

    @Test
    public void anAudioRowShowsTheInlinePlayerInsteadOfAThumbnail() throws Exception {
        Evidence audio = audio();
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        EvidenceDetailFragment fragment = openDetail(list, audio.contentId).detailFragment;
        // An audio row gets the inline player, and the photo and video area is hidden.
        assertNotNull(fragment.audioPlayer);
        assertEquals(View.GONE, fragment.binding.photoAndVideoContainer.getVisibility());
    }

    @Test
    public void aSecondTapOnPlayWhileTheAudioIsPreparingStillStartsIt() throws Exception {
        Evidence audio = audio();
        // Registers a 1000 ms clip with no preparation delay for this path with the shadow media
        // player, so preparing it succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getFile().getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        MediaPlaybackController player = openDetail(list, audio.contentId).detailFragment.audioPlayer;
        player.playPauseButton.performClick();
        assertEquals(1, player.state);   // preparing asynchronously
        // A second tap while preparing must not undo the first, so once preparation completes the
        // player is playing.
        player.playPauseButton.performClick();
        ShadowLooper.idleMainLooper();   // the player reports it is prepared
        assertEquals(3, player.state);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    static void tap(View view) {
        // Sends a real touch down and touch up 50 ms apart at (5, 5) inside the view, so the
        // view's touch handling runs, as it would not for performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void theMapOpensTheMapsAppOrElseThePhotoViewer() throws Exception {
        // A row with a location, so the detail shows a map.
        Evidence photo = photo(new GpsMarker.Location(47.6, -122.3));
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        EvidenceDetailActivity detail = openDetail(list, photo.contentId);
        EvidenceDetailFragment fragment = detail.detailFragment;
        assertEquals(View.VISIBLE, fragment.binding.evidenceMapContainer.getVisibility());

        // No maps app resolves yet, so tapping the map falls back to the photo viewer.
        tap(fragment.binding.evidenceMap);
        assertEquals(PhotoViewActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // Registers an activity for a geo view intent aimed at the maps package, so the app's
        // lookup now finds one.
        Intent maps = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.600000,-122.300000")).setPackage("com.google.android.apps.maps");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.google.android.apps.maps";
        info.activityInfo.name = "com.google.android.maps.MapsActivity";
        shadowOf(detail.getPackageManager()).addResolveInfoForIntent(maps, info);
        tap(fragment.binding.evidenceMap);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The map opens as a geo URI with six decimals for each coordinate.
        assertEquals("geo:47.600000,-122.300000", opened.getDataString());
    }

    // ---- 3. bulk edit ----

    @Test
    public void bulkEditGivesEverySelectedRowTheCaseIdAndCategoriesThenGoesHome() throws Exception {
        Evidence first = photo(null);
        Evidence second = audio();
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 2);
        check(list, first.contentId);
        check(list, second.contentId);
        list.views.bulkEditEvidenceButton.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        BulkEditActivity bulk = Robolectric.buildActivity(BulkEditActivity.class, intent).setup().visible().get();
        // The title uses the plural string for two selected rows.
        assertEquals(bulk.getResources().getQuantityString(R.plurals.bulk_edit_dialog_title, 2, 2),
                ((TextView) bulk.findViewById(R.id.BulkEditTitle)).getText().toString());

        bulk.caseIdEdit.setText("2026-0077");
        bulk.findViewById(R.id.horizontal_container).performClick();   // the category row opens the picker
        Intent pick = shadowOf(bulk).getNextStartedActivityForResult().intent;
        assertEquals(CategoryListActivity.class.getName(), pick.getComponent().getClassName());
        // The picker's result gives one category in current_values, as the category picker returns
        // it.
        shadowOf(bulk).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("current_values", new ArrayList<>(Arrays.asList("Interview"))));
        bulk.navBar.rightIndicatorButton.performClick();   // Save

        Intent next = shadowOf(bulk).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Each selected row, photo and audio alike, gets the same case id and exactly the picked
        // categories.
        for (Evidence edited : Arrays.asList(first, second)) {
            Evidence row = home.captureStore.repository.getEvidence(edited.contentId, true);
            assertEquals("2026-0077", row.caseId);
            assertEquals(Arrays.asList("Interview"), row.getCategories());
        }
    }

    // ---- 4. pickers ----

    /** Opens the category picker from the detail screen's category row; with no agency yet it asks for one. */
    CategoryListActivity openCategoryPicker(EvidenceDetailActivity detail) {
        detail.findViewById(R.id.horizontal_container).performClick();
        // LoginFlow.nextStarted returns the intent the detail started for the picker, which must
        // allow multiple picks.
        Intent pick = LoginFlow.nextStarted(detail, CategoryListActivity.class).intent;
        assertTrue(pick.getBooleanExtra("select_multiple", false));
        return Robolectric.buildActivity(CategoryListActivity.class, pick).setup().visible().get();
    }

    @Test
    public void theCategoryPickerListsTheAgencysCategoriesSearchesAndPutsThePickedOnTheEvidence() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        // Fetching the config gives the picker the agency's categories.
        fetchAgencyConfig();
        EvidenceDetailActivity detail = openDetail(list, photo.contentId);
        CategoryListActivity picker = openCategoryPicker(detail);
        ShadowLooper.idleMainLooper();
        // The items keep the order the agency's config gives them.
        assertEquals(Arrays.asList("Traffic", "Interview", "Incident"), picker.adapter.items);

        // Searching for "inc" leaves only Incident, so the match ignores case.
        picker.navBar.searchField.setText("inc");
        assertEquals(Arrays.asList("Incident"), picker.adapter.filteredItems);
        // The tap at position 0 of the filtered list checks Incident.
        picker.listView.performItemClick(null, 0, 0);
        // Clearing the search shows all three again, and the earlier check is kept.
        picker.navBar.searchField.setText("");
        assertEquals(3, picker.adapter.filteredItems.size());
        picker.listView.performItemClick(null, picker.adapter.filteredItems.indexOf("Traffic"), 0);
        picker.navBar.leftIconView.performClick();   // back keeps what was checked
        assertTrue(picker.isFinishing());
        // The picker's result code and intent are handed to the detail, as the system does when
        // the picker closes.
        shadowOf(detail).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // Compared as sets because the order of saved categories is not tested.
        assertEquals(new java.util.HashSet<>(Arrays.asList("Incident", "Traffic")),
                new java.util.HashSet<>(home.captureStore.repository.getEvidence(photo.contentId, true).getCategories()));
    }

    @Test
    public void theCategoryPickerWithoutAnAgencySaysCategoriesAreUnavailableAndCloses() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        CategoryListActivity picker = openCategoryPicker(openDetail(list, photo.contentId));
        // With no agency fetched, the picker asks for one by starting EnterAgencyActivity.
        ShadowActivity.IntentForResult ask = LoginFlow.nextStarted(picker, EnterAgencyActivity.class);
        // The agency screen is cancelled, so the picker explains with a toast, closes and has no
        // items.
        shadowOf(picker).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        assertEquals(picker.getString(R.string.alert_category_unavailable_until_choose_agency), ShadowToast.getTextOfLatestToast());
        assertTrue(picker.isFinishing());
        assertTrue(picker.adapter.items.isEmpty());
    }

    @Test
    public void theCountryChooserReturnsTheTappedCountry() throws Exception {
        // The chooser is started with the current country, and the tapped one must replace it in
        // the same extra.
        Intent intent = new Intent(home, CountryChooser.class).putExtra("current_value", "US");
        CountryChooser chooser = Robolectric.buildActivity(CountryChooser.class, intent).setup().visible().get();
        ListView countries = chooser.listView;
        // Searched by code in the filtered items, so the test needs no fixed position for Canada.
        int canada = chooser.adapter.filteredItems.indexOf("CA");
        assertTrue(canada >= 0);
        // The tap returns the tapped country with RESULT_OK and finishes the chooser.
        countries.performItemClick(null, canada, canada);
        assertTrue(chooser.isFinishing());
        Intent result = shadowOf(chooser).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("CA", result.getStringExtra("current_value"));
    }

    // ---- 5. photo view and video playback ----

    @Test
    public void tappingAPhotoOpensThePhotoViewer() throws Exception {
        Evidence photo = photo(null);
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        EvidenceDetailActivity detail = openDetail(list, photo.contentId);
        EvidenceDetailFragment fragment = detail.detailFragment;
        // The thumbnail is made in the background, so the test waits until it is shown before
        // tapping it.
        waitFor(() -> fragment.binding.evidencePreviewThumbnail.getDrawable() != null);
        fragment.binding.evidencePreviewThumbnail.performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoViewActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets the photo's own file as a file URI.
        assertEquals(Uri.fromFile(photo.getFile()), intent.getData());
        PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, intent).setup().visible().get();
        // The viewer loads the image asynchronously, so the test polls until its image view has a
        // drawable.
        waitFor(() -> ((android.widget.ImageView) viewer.findViewById(R.id.iv_photo)).getDrawable() != null);
    }

    @Test
    public void tappingAVideoPlaysItFullScreen() throws Exception {
        Evidence video = video();
        EvidenceListFragment list = showList();
        waitFor(() -> rows(list) == 1);
        EvidenceDetailActivity detail = openDetail(list, video.contentId);
        EvidenceDetailFragment fragment = detail.detailFragment;
        // Video rows show a play button over the thumbnail.
        assertEquals(View.VISIBLE, fragment.binding.playButton.getVisibility());
        fragment.binding.evidencePreviewThumbnail.performClick();
        // The player is started for a result, unlike the photo viewer.
        Intent intent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        VideoViewActivity player = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().visible().get();
        // The player view gets its player asynchronously, so the test waits until one exists and
        // is ready to play.
        waitFor(() -> player.binding.videoPlayerView.player != null && player.binding.videoPlayerView.player.isReadyToPlay());
        // No error dialog means the MP4 written by writeMp4 loaded.
        assertNull(dialog(player, "errorDialog"));
        // 59,600 ms rounds up to a full minute
        assertEquals("01:00", player.binding.videoPlayerView.formatTime(59_600));
    }
}
