/*
 * Covers the features that need a logged-in session against an AgencyServer: config changes pushed
 * by the agency, citizen invites and log upload. Before each test it starts the server, launches
 * the app, logs in through LoginFlow and keeps the home activity and its capture menu; after each
 * test the server is stopped. refreshConfig opens the settings and long-presses the account row,
 * then waits until the server's config has been loaded, so it has to run before anything that
 * needs the invite button. Tests change values with setMobileConfigValue and check that the
 * screens follow, and they read the server's recorded invites and uploaded logs to see what was
 * actually sent.
 */
package com.ixlevik.sdk.config;

import static com.ixlevik.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.capture.Evidence;
import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;

import com.ixlevik.CaptureApplication;
import com.ixlevik.EvidenceManager;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.LogUploadTask;
import com.ixlevik.LoginFlow;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.activity.SendAnotherActivity;
import com.ixlevik.activity.SettingsActivity;
import com.ixlevik.sdk.model.config.CaptureConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.AgencyServer;

/** Tests citizen invite, mobile config, log upload (against the agency server stand-in). */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    /**
     * Created for each test by startAndLogIn and stopped by stopServer.
     */
    private AgencyServer server;
    /**
     * The launcher screen after login; openSettings and openInviteScreen read the activities it
     * starts.
     */
    private HomeActivity home;
    /**
     * The capture menu on the home screen, found once per test; its gear and invite buttons start
     * the other screens.
     */
    private CaptureMenuFragment menu;

    @Before
    public void startAndLogIn() throws Exception {
        server = LoginFlow.startServer();
        home = (HomeActivity) StartApp.launch();
        LoginFlow.logIn(home);
        // If more than one fragment is a CaptureMenuFragment, the last one found is kept.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CaptureMenuFragment) menu = (CaptureMenuFragment) f;
        }
        assertNotNull(menu);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Unlike refreshConfig, it does not wait for anything; it only builds the settings screen from
     * the intent the gear click recorded.
     */
    private SettingsActivity openSettings() {
        menu.getView().findViewById(R.id.nav_bar_left_icon).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    /** Settings' hidden refresh (a long press on the account row) fetches the agency's config now. */
    private SettingsActivity refreshConfig() throws Exception {
        SettingsActivity settings = openSettings();
        settings.accountInfoRow.performLongClick();
        // the agency's config (the server's has the citizen invite on) has arrived and been applied
        try {
            // The check reloads the config on each poll until the citizen invite reads as on.
            waitFor(() -> settings.configManager.loadConfig().citizenEnabled());
        } catch (AssertionError e) {
            // On a timeout the error reports whether a fetch is still running, when the last fetch
            // happened and how large the cached config file is, which tells a fetch that never ran
            // apart from one that was never applied.
            throw new AssertionError("config not applied: fetchInProgress " + settings.configManager.fetchInProgress
                    + ", lastFetchTime " + settings.configManager.lastFetchTime + ", config " + settings.configManager.getConfigFile().length());
        }
        return settings;
    }

    private PesActivity openInvite() throws Exception {
        return openInviteScreen().get();
    }

    /**
     * The invite button must already be visible, so a config with the citizen invite on has to be
     * in place before this is called.
     */
    private ActivityController<PesActivity> openInviteScreen() throws Exception {
        View pes = menu.getView().findViewById(R.id.pes_button);
        assertEquals(View.VISIBLE, pes.getVisibility());
        pes.performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PesActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PesActivity.class, intent).setup();
    }

    /**
     * Returns the text of the latest dialog's message and dismisses the dialog, failing if no
     * dialog was shown.
     */
    private static String errorShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no error dialog", dialog);
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.dismiss();
        return message;
    }

    @Test
    public void aConfigChangeOnTheServerHidesAndShowsACaptureButton() throws Exception {
        // the user leaves the app and comes back: in the foreground again, it fetches its agency's config, which
        // has the citizen invite on
        View pes = menu.getView().findViewById(R.id.pes_button);
        // Right after login the citizen invite is still off, so its button is hidden.
        assertEquals(View.GONE, pes.getVisibility());
        StartApp.launched.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the process is in the background 700 ms on
        // Coming back to the foreground starts the config fetch that shows the invite button.
        StartApp.launched.start().resume();
        waitFor(() -> pes.getVisibility() == View.VISIBLE);

        SettingsActivity settings = openSettings();
        View audio = menu.getView().findViewById(R.id.audio_button);
        assertEquals(View.VISIBLE, audio.getVisibility());
        assertEquals(View.GONE, settings.autoUploadRow.getVisibility());

        // a photo waiting four days for its upload
        EvidenceManager store = home.captureStore;
        // Four days back: 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms before now.
        long old = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        File file = store.createUniqueFile(old, "image/jpeg", null);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 8×8 JPEG is written so the file is a valid image for the saved evidence.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Evidence waiting = store.repository.insertEvidence(Evidence.MediaType.PHOTO,
                store.buildTitle(Evidence.MediaType.PHOTO, old), file.getAbsolutePath(), "image/jpeg", old, null, null, 1);
        // The save runs on the thread pool, so the test waits until the stored row is marked as
        // waiting for upload.
        new EvidenceManager.SaveItemTask(store.repository).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, waiting);
        waitFor(() -> store.repository.getEvidence(waiting.contentId, true).isPendingUpload());
        ContentValues added = new ContentValues();
        added.put("date_added", old);
        // date_added is set to four days back after the save, so the row carries the old date
        // whatever the save stored.
        home.getContentResolver().update(ContentUris.withAppendedId(EvidenceContract.CONTENT_URI, waiting.contentId), added, null, null);

        server.setMobileConfigValue("allowCaptureAudio", false);
        server.setMobileConfigValue("autoUpload", true);
        // The long press fetches the changed config at once instead of waiting for the next return
        // to the foreground.
        settings.accountInfoRow.performLongClick();
        waitFor(() -> audio.getVisibility() == View.GONE);
        // the row states the agency's setting: on, and not the user's to change
        assertEquals(View.VISIBLE, settings.autoUploadRow.getVisibility());
        assertTrue(settings.autoUploadRow.getValue());
        assertFalse(settings.autoUploadRow.switchButton.isEnabled());
        // the evidence list's banner says that auto-upload is taking care of it
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof EvidenceListFragment) {
                EvidenceListFragment list = (EvidenceListFragment) f;
                assertEquals(View.VISIBLE, list.headerViews.topBanner.getVisibility());
                assertEquals(home.getString(R.string.auto_upload_in_progress), list.headerViews.autoUploadStatus.getText().toString());
            }
        }
        // cached for the next start
        CaptureConfig cached = new com.google.gson.Gson().fromJson(
                new String(Files.readAllBytes(settings.configManager.getConfigFile().toPath()), StandardCharsets.UTF_8),
                CaptureConfig.class);
        assertFalse(cached.allowCaptureAudio());

        server.setMobileConfigValue("allowCaptureAudio", true);
        settings.accountInfoRow.performLongClick();
        // Turning audio back on at the server brings the button back after the next fetch, so the
        // change works both ways.
        waitFor(() -> audio.getVisibility() == View.VISIBLE);
    }

    @Test
    public void aCitizenInviteIsSentAndAnotherOneStarted() throws Exception {
        refreshConfig();
        PesActivity pes = openInvite();
        // The right button moves the form off its default phone choice so that the e-mail row
        // below is used.
        pes.typeSelector.rightButton.performClick();
        pes.emailRow.editText.setText("citizen.at.example.com");
        pes.firstNameRow.editText.setText("Casey");
        pes.lastNameRow.editText.setText("Citizen");
        pes.idRow.editText.setText("CASE-42");
        pes.sendButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(pes.getString(R.string.error_invalid_email), errorShown());
        // An address without "@" is refused on the device, and the server receives nothing.
        assertEquals(0, server.invites().size());

        pes.emailRow.editText.setText("citizen@example.com");
        pes.sendButton.performClick();
        waitFor(() -> !server.invites().isEmpty());
        assertEquals(1, server.invites().size());
        String invite = server.invites().get(0);
        assertTrue(invite, invite.contains("citizen@example.com") && invite.contains("CASE-42") && invite.contains("Casey"));

        // 'send another': the form starts again with the last id
        waitFor(() -> shadowOf(pes).peekNextStartedActivity() != null
                && shadowOf(pes).peekNextStartedActivity().getComponent().getClassName().equals(SendAnotherActivity.class.getName()));
        Intent another = shadowOf(pes).getNextStartedActivity();
        SendAnotherActivity sendAnother = Robolectric.buildActivity(SendAnotherActivity.class, another).setup().get();
        sendAnother.findViewById(R.id.send_another).performClick();
        // Robolectric does not pass a result between activities the test built, so sendAnother's
        // result code is handed to pes by hand.
        shadowOf(pes).receiveResult(another, shadowOf(sendAnother).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(sendAnother).getResultCode());
        // Sending another keeps the last id but clears the e-mail and turns the send button back
        // on.
        assertEquals("CASE-42", pes.idRow.getValue());
        assertEquals("", pes.emailRow.getValue());
        assertTrue(pes.sendButton.isEnabled());
    }

    @Test
    public void aBadPhoneNumberIsRefusedAndTheDraftIsKept() throws Exception {
        refreshConfig();
        ActivityController<PesActivity> screen = openInviteScreen();
        PesActivity pes = screen.get();
        // a fresh form asks for the phone (PHONE is chosen), not the e-mail
        assertEquals(View.GONE, pes.emailRow.getVisibility());
        // The trailing "x" makes the number invalid, so sending is refused with an error dialog.
        pes.phoneRow.editText.setText("555123456x");
        pes.sendButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(pes.getString(R.string.error_invalid_phone), errorShown());
        pes.idRow.editText.setText("DRAFT-7");
        pes.phoneRow.editText.setText("5551234567");
        // The screen is taken down after the draft is typed, and openInvite below builds a new one
        // to show that the draft was stored.
        screen.pause().stop().destroy();

        PesActivity again = openInvite();
        assertEquals("DRAFT-7", again.idRow.getValue());
        assertEquals("5551234567", again.phoneRow.getValue());
        // Neither the refused send nor the stored draft sent anything to the server.
        assertEquals(0, server.invites().size());
    }

    @Test
    public void aPhoneInviteKeepingTheCitizensInfoIsRefusedWithoutTheRequiredName() throws Exception {
        refreshConfig(); // the server's config allows anonymity and requires the first name
        PesActivity pes = openInvite();
        // PHONE is chosen and keep-info is on, left to the user: the name rows show, marked required
        assertEquals(View.GONE, pes.emailRow.getVisibility());
        assertTrue(pes.keepInfoRow.getValue());
        assertTrue(pes.keepInfoRow.switchButton.isEnabled());
        assertEquals(View.VISIBLE, pes.firstNameRow.getVisibility());
        pes.phoneRow.editText.setText("5551234567");
        pes.sendButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The error names the missing field by filling its row label into the required-field
        // message.
        assertEquals(pes.getString(R.string.pes_error_required_field, pes.getString(R.string.pes_field_row_first)),
                errorShown());
        assertEquals(0, server.invites().size());
    }

    @Test
    public void theLogsAreCheckedForRedactionAndUploadedAndOldOnesPruned() throws Exception {
        CaptureApplication app = (CaptureApplication) home.getApplication();
        File dir = app.logManager.logFiles.getLogDir();
        // One day back (24 × 60 × 60 × 1000 = 86,400,000 ms), this log holds the demo account,
        // agency name, domain and agency id, so it should be uploaded.
        File yesterday = new File(dir, "log.2020-01-02.txt");
        try (FileOutputStream out = new FileOutputStream(yesterday)) {
            out.write(("signed in " + AgencyServer.DEMO_USER + " of " + AgencyServer.DEMO_AGENCY_NAME
                    + " at " + AgencyServer.DEMO_DOMAIN + " agency " + AgencyServer.DEMO_AGENCY_ID + "\n").getBytes(StandardCharsets.UTF_8));
        }
        yesterday.setLastModified(System.currentTimeMillis() - 24L * 60 * 60 * 1000);
        File old = new File(dir, "log.2020-01-01.txt");
        new FileOutputStream(old).close();
        // Eight days back (691,200,000 ms), this empty log should be deleted, not uploaded.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);

        // what the application's start runs on its background executor
        app.getBackgroundExecutor().execute(new LogUploadTask(app));
        // The upload runs on the app's executor, so the test waits until the server has recorded
        // one.
        waitFor(() -> !server.uploadedLogs().isEmpty());

        assertFalse("old log pruned", old.exists());
        AgencyServer.UploadedLog log = server.uploadedLogs().get(0);
        // The agency ids are compared with dashes removed, so a difference only in dashes still
        // passes.
        assertEquals(AgencyServer.DEMO_AGENCY_ID.replace("-", ""), log.agencyId.replace("-", ""));
        String text = unzip(log.bytes);
        // The uploaded log keeps its original text; the redaction is checked separately, in
        // today's log.
        assertTrue(text, text.contains("signed in " + AgencyServer.DEMO_USER + " of " + AgencyServer.DEMO_AGENCY_NAME));
        // the redactor warns of each line it would redact, in today's log
        String today = new String(Files.readAllBytes(
                new File(app.logManager.logFiles.getActiveFileAppender().getFile()).toPath()), StandardCharsets.UTF_8);
        // The warning shows each value replaced by its marker in double tildes, written to the
        // active log file.
        assertTrue(today, today.contains("Log Redaction: signed in ~~account~~ of ~~agency-name~~ at ~~domain~~ agency ~~agency~~"));
    }

    /**
     * Joins the bytes of every entry in the zip, in order, and decodes them as one UTF-8 string.
     */
    private static String unzip(byte[] zip) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                in.transferTo(out);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }
}
