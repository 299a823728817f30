/*
 * Seeds a media store with three files and launches the app, then drives imports through the
 * picker grid or share intents and checks the evidence rows, toasts, progress view and bulk edit
 * screen that follow. setUp registers DeviceMediaStore before launching, so the app's first
 * queries already see the files. addMedia keeps media (the files) and mediaUris (their content
 * uris) in the same insertion order: IMG_0001, IMG_0002, VID_0003. The picker lists items newest
 * first, so grid positions differ from list indexes. Each test ends in tearDown, which waits until
 * the importer's threads are gone.
 */
package com.ixlevik.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;

import androidx.fragment.app.ListFragment;

import app.evidence.ui.CaptureMenuFragment;

import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.BulkEditActivity;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.ImportEvidenceActivity;
import com.ixlevik.model.provider.EvidenceContract;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Tests the capture menu's import button, the media picker and EvidenceImporterService. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImportJobTest {
    private Application app;
    private HomeActivity home;
    /**
     * Files in insertion order; tests index it as 0 and 1 for the pictures and 2 for the video.
     */
    private final List<File> media = new ArrayList<>();
    /**
     * The uris DeviceMediaStore.insert returned, parallel to media; share tests pass them as
     * EXTRA_STREAM.
     */
    private final ArrayList<Uri> mediaUris = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registered under the real MediaStore authority so the app's MediaStore queries reach the
        // test's SQLite table.
        Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        long now = System.currentTimeMillis();
        // Taken one hour ago (3_600_000 ms), which is grid position 1 after the video.
        addMedia("DCIM/Camera/IMG_0001.jpg", "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, picture(Color.RED), now - 3_600_000);
        // Taken two hours ago, the oldest, so grid position 2.
        addMedia("DCIM/Camera/IMG_0002.jpg", "image/jpeg", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, picture(Color.BLUE), now - 7_200_000);
        byte[] video = new byte[50_000];
        // A filler byte pattern, not a playable clip; the tests only compare copied bytes and the
        // declared mime type.
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        // Taken one minute ago, the newest, so grid position 0.
        addMedia("DCIM/Camera/VID_0003.mp4", "video/mp4", MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, video, now - 60_000);
        home = (HomeActivity) StartApp.launch();
        StartApp.deliverStartedServices(app); // what the start itself started
    }

    /** The importer's threads end about a second after its last item; the test's Android ends with the test. */
    @After
    public void tearDown() throws Exception {
        // The importer instance is looked up by class name in the services StartApp has created.
        EvidenceImporterService importer = (EvidenceImporterService) StartApp.services.get(EvidenceImporterService.class.getName());
        // Both producer and consumer must be null; a test that never starts an import passes at
        // once.
        waitFor("the importer to go idle", () -> importer.getProducer() == null && importer.getConsumer() == null);
    }

    /**
     * A 64x48 picture of one colour, JPEG-encoded at quality 90; NATIVE graphics mode lets
     * compress produce real JPEG bytes.
     */
    private static byte[] picture(int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void addMedia(String path, String mime, int type, byte[] bytes, long taken) throws Exception {
        // The path is relative to external storage, and its parent folders are created first.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        media.add(file);
        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", file.getName());
        values.put("media_type", type);
        values.put("mime_type", mime);
        values.put("_size", file.length());
        // date_added is in seconds, datetaken in milliseconds: taken 7_200_000 gives 7_200.
        values.put("date_added", taken / 1000);
        values.put("datetaken", taken);
        // Only videos get a duration, 4_000 ms.
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) values.put("duration", 4_000L);
        // Inserting through the Files uri returns an images/media/ID or video/media/ID uri, chosen
        // by media_type.
        Uri uri = app.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
        mediaUris.add(uri);
        // Each open gets a new FileInputStream, so the same uri can be read more than once;
        // IOException is wrapped because the supplier cannot throw checked exceptions.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Polls for up to 20 seconds; between checks it runs the main looper's pending work, and the
     * 50 ms sleep gives background threads time.
     */
    private static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private CaptureMenuFragment captureMenu() {
        // The capture menu is the fragment whose tag is first in the pager adapter's list.
        return (CaptureMenuFragment) home.getSupportFragmentManager().findFragmentByTag(home.pagerAdapter.tags.get(0));
    }

    private ListAdapter evidenceList() {
        // The adapter can be null before the list loads, so callers check for null.
        return ((ListFragment) home.getSupportFragmentManager().findFragmentByTag(home.pagerAdapter.tags.get(1))).getListAdapter();
    }

    /** The user taps Import, picks the grid cells at the given positions (newest first) and taps Done, or with none picked, close. */
    private void pick(int... positions) throws Exception {
        home.findViewById(R.id.import_button).performClick();
        // Import must start ImportEvidenceActivity for a result; its intent becomes the picker's
        // launch intent.
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ImportEvidenceActivity.class.getName(), started.intent.getComponent().getClassName());
        ImportEvidenceActivity picker = Robolectric.buildActivity(ImportEvidenceActivity.class, started.intent).setup().visible().get();
        // Clicks need every cell laid out, one child per seeded file.
        waitFor("the media grid", () -> picker.imageGrid.getAdapter() != null && picker.imageGrid.getChildCount() == media.size());
        for (int position : positions) picker.imageGrid.getChildAt(position).performClick();
        View done = picker.toolbarHelper.rightIndicatorButton;
        // Done is enabled exactly when at least one cell is picked.
        assertEquals(positions.length > 0, done.isEnabled());
        (positions.length > 0 ? done : picker.toolbarHelper.leftIconView).performClick();
        assertTrue(picker.isFinishing());
        // Home receives the picker's result as though the picker had returned it.
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The next bulk edit screen that home started, if any (other started screens are passed over). */
    private Intent nextBulkEdit() {
        // Consumes home's started-activity queue, so a skipped start is gone for later calls.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (started.getComponent() != null && started.getComponent().getClassName().equals(BulkEditActivity.class.getName())) return started;
        }
        return null;
    }

    private int evidenceRows() {
        try (Cursor c = app.getContentResolver().query(EvidenceContract.CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void importsTwoPickedItems() throws Exception {
        // Positions 0 and 1 are the video and IMG_0001, which media holds at indexes 2 and 0.
        pick(0, 1); // the video (newest) and the first picture
        // Exactly one service start follows the pick: the import.
        assertEquals(1, StartApp.deliverStartedServices(app));
        View progress = captureMenu().binding.importProgressContainer;
        // One-element arrays, because lambdas cannot assign captured locals.
        boolean[] progressSeen = {false};
        Intent[] bulkEdit = {null};
        waitFor("the import to complete", () -> {
            // The view is checked at every poll, and |= keeps the flag once it has been seen
            // visible.
            progressSeen[0] |= progress.getVisibility() == View.VISIBLE;
            bulkEdit[0] = nextBulkEdit();
            return bulkEdit[0] != null;
        });
        assertTrue("import progress shown", progressSeen[0]);
        // The progress view is hidden again once the import completes.
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals("2 items imported", ShadowToast.getTextOfLatestToast());
        assertEquals(BulkEditActivity.class.getName(), bulkEdit[0].getComponent().getClassName());
        long[] ids = bulkEdit[0].getLongArrayExtra("evidence_ids");
        assertEquals(2, ids.length);

        waitFor("the two rows in the evidence list", () -> evidenceList() != null && evidenceList().getCount() == 2);
        List<String> copied = new ArrayList<>();
        try (Cursor c = app.getContentResolver().query(EvidenceContract.CONTENT_URI,
                new String[]{"media_location", "file_content_type", "imported", "file_hash", "ready_state"}, null, null, null)) {
            while (c.moveToNext()) {
                File file = new File(c.getString(0));
                // The row's mime type picks its source: video/mp4 is VID_0003, and anything else
                // is IMG_0001.
                File source = c.getString(1).equals("video/mp4") ? media.get(2) : media.get(0);
                // Each copy must match its source byte for byte.
                assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(file.toPath()));
                assertEquals(1, c.getInt(2));
                assertFalse(c.getString(3).isEmpty());
                assertEquals("READY", c.getString(4));
                copied.add(c.getString(1));
            }
        }
        // Sorting makes the check independent of row order.
        copied.sort(null);
        assertEquals(List.of("image/jpeg", "video/mp4"), copied);
    }

    @Test
    public void sharingTwoItemsImportsBoth() throws Exception {
        // another app shares a picture and the video; the manifest sends them to the launcher activity
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").setPackage(app.getPackageName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(mediaUris.get(0), mediaUris.get(2))));
        // The manifest must resolve this share to HomeActivity.
        assertEquals(HomeActivity.class.getName(), app.getPackageManager().resolveActivity(share, 0).activityInfo.name);
        // A new HomeActivity launched with the share, as the system would start it.
        home = Robolectric.buildActivity(HomeActivity.class, share).setup().visible().get();
        StartApp.deliverStartedServices(app);
        waitFor("the two rows in the evidence list", () -> evidenceList() != null && evidenceList().getCount() == 2);
    }

    @Test
    public void sharingAnItemWithNoMediaRowSkipsIt() throws Exception {
        // the first shared uri has no row in the device's media store (deleted since it was shared)
        Uri gone = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 999);
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").setPackage(app.getPackageName())
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(List.of(gone, mediaUris.get(0))));
        home = Robolectric.buildActivity(HomeActivity.class, share).setup().visible().get();
        StartApp.deliverStartedServices(app);
        EvidenceImporterService importer = (EvidenceImporterService) StartApp.services.get(EvidenceImporterService.class.getName());
        // Waiting for idle rather than for one row makes sure the skipped item cannot add a row
        // later.
        waitFor("the import to finish", () -> importer.getProducer() == null && importer.getConsumer() == null);
        // Only IMG_0001's row remains.
        assertEquals(1, evidenceRows());
    }

    @Test
    public void pickingNothingImportsNothing() throws Exception {
        pick();
        // Closing the picker with nothing picked starts no service.
        assertEquals(0, StartApp.deliverStartedServices(app));
        // Runs pending main-thread work so a late bulk edit start would be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextBulkEdit());
        assertEquals(0, evidenceRows());
    }

    @Test
    public void importingAnItemAgainIsRefused() throws Exception {
        // Position 1 is IMG_0001, picked in both rounds.
        pick(1);
        StartApp.deliverStartedServices(app);
        // The first import is done once its bulk edit screen starts.
        waitFor("the first import", () -> nextBulkEdit() != null);
        pick(1);
        StartApp.deliverStartedServices(app);
        waitFor("the refusal", () -> "This evidence has already been imported".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, evidenceRows());
    }

    @Test
    public void anUnsupportedTypeIsRefused() throws Exception {
        // Taken one second ago, it is the newest and becomes grid position 0.
        addMedia("DCIM/Camera/IMG_0004.heic", "image/heic", MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, picture(Color.GREEN),
                System.currentTimeMillis() - 1_000);
        pick(0);
        StartApp.deliverStartedServices(app);
        waitFor("the refusal", () -> "This type of file can't be imported: image/heic".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, evidenceRows());
    }
}
