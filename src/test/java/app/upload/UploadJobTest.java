/*
 * Robolectric tests that run the app's upload flow from end to end against a local agency server.
 * Each test writes evidence files and rows, ticks their rows on the list page, presses upload,
 * then waits for an outcome and checks the server's evidence, files, statuses and audit events, or
 * the app's notification and dialog. Every wait goes through pumpUntil, which delivers started
 * services and runs the main looper. After each step it calls observe, which records the texts
 * shown by the capture menu and list rows into two sets checked later. The network type set
 * through the shadowed ConnectivityManager decides whether the cellular upload limit applies.
 */
package app.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.capture.Evidence;
import app.login.AuthManager;
import app.login.LoginCoroutineKt;
import app.login.NativeLoginViewModel;
import com.tellevel.mobile.auth.login.LoginMethod;
import com.tellevel.mobile.auth.model.Agency;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import app.evidence.ui.CaptureMenuFragment;
import app.evidence.ui.EvidenceListFragment;
import app.evidence.ui.EvidenceScreensTest;

import com.ixlevik.CaptureApplication;
import com.ixlevik.LoginFlow;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.model.provider.EvidenceContract;
import com.ixlevik.model.provider.EvidenceContract.UploadStatus2;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import standin.AgencyServer;

/**
 * Tests uploading: the user selects evidence on the list and uploads it; the upload service runs the queue through the
 * uploader (create evidence, attach file, 5 MiB blocks, complete) against the agency server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    /**
     * Block-sized payloads are built from this. For example, 12 * MIB + 4321 = 12,587,233 bytes,
     * which is two full 5 MiB blocks (10,485,760) plus 2,101,473 bytes left over for a third.
     */
    private static final int MIB = 1024 * 1024;
    /**
     * Passed as the duration of every video and read back from the server's attached-file JSON, so
     * the test can tell the sent length apart from the byte size.
     */
    private static final long VIDEO_LENGTH_MS = 4_000L;

    /**
     * Started in setUp for each test and stopped in tearDown; stoppedServerWaitsAndRetries also
     * stops and restarts it in the middle of the test.
     */
    private AgencyServer server;
    private CaptureApplication app;
    /**
     * Stays null until StartApp.launch runs. It must be set before any pumpUntil, because observe
     * and page read its fragment manager.
     */
    private HomeActivity home;
    /** Texts the capture menu's upload progress showed while the queue ran. */
    private final Set<String> progressSeen = new HashSet<>();
    /** Status texts the list rows showed while the queue ran. */
    private final Set<String> rowStatusSeen = new HashSet<>();

    @Before
    public void setUp() throws Exception {
        server = LoginFlow.startServer(); // waits while another test JVM holds port 443
        app = (CaptureApplication) RuntimeEnvironment.getApplication();
        // Wi-Fi is the default so the cellular limit does not hold uploads back;
        // overTheCellularLimitWaitsForWifi switches to cellular before launching.
        network(NetworkCapabilities.TRANSPORT_WIFI);
    }

    private void launchAndLogIn() throws Exception {
        home = (HomeActivity) StartApp.launch();
        logIn();
    }

    private void logIn() throws Exception {
        // The agency and the native login's view model, as EnterAgencyActivity and LoginFragment use them
        AuthManager auth = app.appComponent.apiClientFactory();
        auth.setAgency(new Agency(AgencyServer.DEMO_AGENCY_ID, AgencyServer.DEMO_AGENCY_NAME, AgencyServer.DEMO_DOMAIN, false, false));
        NativeLoginViewModel login = app.appComponent.tokenStore().create(NativeLoginViewModel.class);
        // runBlocking holds the test thread until the login coroutine returns, so the next
        // assertion reads the final LiveData value.
        BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> LoginCoroutineKt.login(
                login, AgencyServer.DEMO_USER, AgencyServer.DEMO_PASSWORD, LoginMethod.CookieSession, continuation));
        assertEquals(Boolean.TRUE, login.getLoginSuccess().getValue());
        // An always-true condition returns the first time the looper is idle, which drains the
        // work the login queued.
        pumpUntil(() -> true, "login");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void uploadsSelectedEvidenceInBlocks() throws Exception {
        launchAndLogIn();
        // Each payload has its own seed and its own length, because find matches stored files by
        // length only.
        byte[] first = bytes(200_000, 1);
        byte[] second = bytes(300_000, 2);
        byte[] large = bytes(12 * MIB + 4321, 3); // three 5 MiB blocks
        long a = photo(first);
        long b = photo(second);
        long c = video(large);

        // uploadFromList waits for the row of the last id given, so c's row must be shown before
        // any row is ticked.
        uploadFromList(a, b, c);
        // the list's rows show the queue, then (back on the capture menu) the queue's progress shows there
        pumpUntil(() -> rowStatusSeen.stream().anyMatch(t -> t.equals(app.getString(R.string.ev_row_status_pending))
                || t.matches(app.getString(R.string.ev_row_status_in_progress, 0).replace("0", "\\d+"))), "the rows' status");
        // Switching to the capture menu page lets observe record the upload progress container
        // while the queue runs.
        home.pager.setCurrentItem(0, false);
        pumpUntil(() -> uploaded(a) && uploaded(b) && uploaded(c), "three uploads");

        assertEquals(3, server.evidenceCount());
        List<byte[]> stored = new ArrayList<>();
        for (UUID evidenceId : server.evidenceIds()) {
            assertEquals("completed", server.evidenceStatus(evidenceId));
            List<UUID> files = server.fileIds(evidenceId);
            assertEquals(1, files.size());
            stored.add(server.storedBytes(evidenceId, files.get(0)));
            // the video's file goes with its length, not its byte size, as the duration
            if (stored.get(stored.size() - 1).length == large.length) {
                assertEquals(VIDEO_LENGTH_MS, server.attachedFile(evidenceId, files.get(0))
                        .getAsJsonObject("mediaType").getAsJsonObject("video").get("duration").getAsLong());
            }
        }
        assertArrayEquals(first, find(stored, first.length));
        assertArrayEquals(second, find(stored, second.length));
        assertArrayEquals(large, find(stored, large.length));
        // the queue's progress showed on the capture menu ("n/3") and the rows showed their state
        assertTrue(progressSeen.toString(), progressSeen.stream().anyMatch(t -> t.matches("[123]/3")));
        // the local files are deleted, and the server hears so by an audit event
        assertFalse(app.networkClient.repository.getEvidence(c, true).getFile().exists());
        pumpUntil(() -> server.evidenceIds().stream().allMatch(e -> server.auditEvents(e).toString().contains("localFileDeleted")),
                "the audit events");
        // uploaded rows leave the upload queue and show in the upload history
        Cursor history = app.getContentResolver().query(EvidenceContract.UPLOADED_URI, null, null, null, null);
        assertEquals(3, history.getCount());
        history.close();
        // the drawer's "uploaded" filter shows them in the history, grouped by day (all three today)
        home.pager.setCurrentItem(1, false);
        EvidenceListFragment list = (EvidenceListFragment) page(1);
        EvidenceScreensTest.filter(home, 4);
        // The history adapter groups by day, so all three uploads from today form one group with
        // three items.
        pumpUntil(() -> list.listAdapter == list.historyAdapter && list.historyAdapter.getCount() == 1
                && list.historyAdapter.getItem(0).items.size() == 3, "the upload history");
    }

    @Test
    public void overTheCellularLimitWaitsForWifi() throws Exception {
        network(NetworkCapabilities.TRANSPORT_CELLULAR);
        // The 6 MiB video (6,291,456 bytes) is over a 5 MB limit, whether MB means 10^6 or 2^20
        // bytes, while the 400,000-byte photo is under it.
        app.settings.setCellUploadLimitMb(5);
        launchAndLogIn();
        long small = photo(bytes(400_000, 4));
        long large = video(bytes(6 * MIB, 5));

        uploadFromList(small, large);
        pumpUntil(() -> uploaded(small), "the small upload on cellular");
        // Gives the queue three seconds in which it could start the large upload, so the
        // assertions that follow show that it was held back.
        pumpFor(3000);
        assertFalse(uploaded(large));
        assertEquals(1, server.evidenceCount());
        assertEquals(UploadStatus2.PENDING, app.uploadStatusTracker.getUploadStatus(large));

        // Only the network changes here, so the upload that follows shows the queue resumes on a
        // change of network type.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        pumpUntil(() -> uploaded(large), "the large upload on Wi-Fi");
        assertEquals(2, server.evidenceCount());
    }

    @Test
    public void stoppedServerWaitsAndRetries() throws Exception {
        launchAndLogIn();
        byte[] content = bytes(300_000, 6);
        long id = photo(content);
        // The server stops before anything is queued, so the first request of the upload fails.
        server.stop();

        uploadFromList(id);
        home.pager.setCurrentItem(0, false);
        // the handler retries after its back-off, then fails; the manager pauses the queue and tells why
        pumpUntil(() -> app.getString(R.string.notification_server_conn_lost_title).equals(notificationTitle()),
                "the wait for the server");
        assertEquals(UploadStatus2.WAITING_SERVER_CONNECTIVITY, app.uploadStatusTracker.getUploadStatus(id));
        assertFalse(uploaded(id));
        // the capture menu's upload status, tapped, tells why too
        CaptureMenuFragment menu = (CaptureMenuFragment) page(0);
        // Tapping the progress container opens a dialog fragment tagged "dialog", which the next
        // lines wait for and read.
        menu.getView().findViewById(R.id.upload_progress_container).performClick();
        pumpUntil(() -> menu.getParentFragmentManager().findFragmentByTag("dialog") != null, "the reason dialog");
        Dialog dialog = ((DialogFragment) menu.getParentFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertEquals(app.getString(R.string.error_evidence_upload_server_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Dismissed before the restart so the dialog does not stay on top while the retry runs.
        dialog.dismiss();

        server.start(); // the manager's timed retry finds it back
        pumpUntil(() -> uploaded(id), "the retried upload");
        // get(0) is the only evidence, since the failed attempts stored none on the server.
        UUID evidenceId = server.evidenceIds().get(0);
        assertArrayEquals(content, server.storedBytes(evidenceId, server.fileIds(evidenceId).get(0)));
    }

    @Test
    public void queuedWhileLoggedOutWaitsForLogin() throws Exception {
        // The app launches without logIn, so the queue has no session.
        home = (HomeActivity) StartApp.launch();
        long id = photo(bytes(100_000, 7));

        uploadFromList(id);
        home.pager.setCurrentItem(0, false);
        pumpUntil(() -> app.getString(R.string.notification_uploads_stopped_not_logged_in_title).equals(notificationTitle()),
                "the wait for a login");
        assertFalse(uploaded(id));
        assertEquals(0, server.evidenceCount());

        // the notification opens home, which asks for the login; its result tells the upload service
        Notification stopped = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10);
        // Handing the saved intent to onNewIntent plays out the tap on the notification without a
        // launcher.
        home.onNewIntent(shadowOf(stopped.contentIntent).getSavedIntent());
        LoginFlow.logIn(home);
        pumpUntil(() -> uploaded(id), "the upload after the login");
        assertEquals(1, server.evidenceCount());
    }

    @Test
    public void cancelStopsARunningUpload() throws Exception {
        launchAndLogIn();
        long id = video(bytes(12 * MIB, 8));
        uploadFromList(id);
        // One evidence on the server means the create-evidence step has run, so the cancel arrives
        // while the file, which needs three blocks, is still uploading.
        pumpUntil(() -> server.evidenceCount() == 1, "the upload to start");

        app.uploadEvents.cancel(new long[]{id}); // as the evidence detail screen does when its evidence is deleted
        // A null status means the tracker has dropped the row from the queue.
        pumpUntil(() -> app.uploadStatusTracker.getUploadStatus(id) == null, "the cancel");
        pumpFor(1000);
        assertFalse(uploaded(id));
        UUID evidenceId = server.evidenceIds().get(0);
        // "active" rather than "completed" shows the complete step was never sent.
        assertEquals("active", server.evidenceStatus(evidenceId));
        assertTrue(app.networkClient.repository.getEvidence(id, true).getFile().exists());
    }

    // ---- driving the app ----

    /** The active network becomes Wi-Fi or cellular (with internet), as ConnectivityManager reports it. */
    private void network(int transport) {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        // Replaces the capabilities of whatever network is active, so a test can switch the
        // transport before or after launch.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /** The title of the upload service's notification (id 10). */
    private String notificationTitle() {
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10);
        // Returns null when nothing has been posted under id 10. Callers compare with the resource
        // string as the receiver of equals, so a null title simply does not match.
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private void pumpFor(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        // The wait is timed by the wall clock while the app keeps running. millis must stay under
        // pumpUntil's 60-second limit, or it fails with a timeout.
        pumpUntil(() -> System.currentTimeMillis() > end, "time");
    }

    /** On the list page: checks the rows of the given evidence and presses upload. */
    private void uploadFromList(long... ids) throws Exception {
        home.pager.setCurrentItem(1, false);
        EvidenceListFragment list = (EvidenceListFragment) page(1);
        // The length check keeps ids[ids.length - 1] in bounds. Only the last row is awaited, so
        // earlier rows are taken to be shown already.
        pumpUntil(() -> ids.length == 0 || row(list, ids[ids.length - 1]) != null, "list rows");
        for (long id : ids) {
            ((CheckBox) row(list, id).findViewById(R.id.evidence_row_check)).performClick();
        }
        list.views.uploadEvidenceButton.performClick();
    }

    private Fragment page(int position) {
        // The pager adapter's tags find the fragment for each page; the result is null until the
        // fragment manager has added it.
        return home.getSupportFragmentManager().findFragmentByTag(home.pagerAdapter.tags.get(position));
    }

    private static View row(EvidenceListFragment list, long id) {
        ListView view = list.getListView();
        // Measuring and laying out by hand at 1080 by 4000 makes the ListView build child views
        // with no window attached; rows below that height are not children.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            // The adapter's item id at the row's position is the evidence's content id, which is
            // compared with id.
            if (view.getItemIdAtPosition(view.getPositionForView(child)) == id) {
                return child;
            }
        }
        return null;
    }

    /** Runs the app: the services' start commands, the main looper task by task (noting what the screens show). */
    private void pumpUntil(BooleanSupplier done, String what) throws Exception {
        // Each wait gets its own 60-second wall-clock limit.
        long end = System.currentTimeMillis() + 60_000;
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        while (true) {
            // Delivered on every pass, so a service started by a task that just ran gets its start
            // command on the next pass.
            StartApp.deliverStartedServices(app);
            // While the looper has due tasks, they run one at a time, each followed by observe,
            // and done is only checked once the looper is idle.
            if (!main.isIdle()) {
                main.runOneTask();
                observe();
                continue;
            }
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // The sleep gives background threads real time to make progress. idleFor then moves
            // the looper clock ahead 100 ms, so delayed tasks such as back-off retries fire.
            Thread.sleep(20);
            main.idleFor(Duration.ofMillis(100));
            observe();
        }
    }

    private void observe() {
        Fragment menu = page(0);
        if (menu instanceof CaptureMenuFragment && menu.getView() != null) {
            View container = menu.getView().findViewById(R.id.upload_progress_container);
            if (container.getVisibility() == View.VISIBLE) {
                // Count and status texts go into one set, so the "n/3" check in
                // uploadsSelectedEvidenceInBlocks looks at both.
                progressSeen.add(((TextView) menu.getView().findViewById(R.id.upload_progress_count)).getText().toString());
                progressSeen.add(((TextView) menu.getView().findViewById(R.id.upload_progress_status)).getText().toString());
            }
        }
        Fragment list = page(1);
        if (list instanceof EvidenceListFragment && list.getView() != null) {
            ListView view = ((EvidenceListFragment) list).getListView();
            for (int i = 0; i < view.getChildCount(); i++) {
                TextView status = view.getChildAt(i).findViewById(R.id.evidence_row_status);
                // Hidden or missing status views are skipped, so only texts the user could see are
                // recorded.
                if (status != null && status.getVisibility() == View.VISIBLE) {
                    rowStatusSeen.add(status.getText().toString());
                }
            }
        }
    }

    // ---- evidence and state ----

    private long photo(byte[] content) throws Exception {
        return evidence(Evidence.MediaType.PHOTO, "image/jpeg", content, null);
    }

    private long video(byte[] content) throws Exception {
        return evidence(Evidence.MediaType.VIDEO, "video/mp4", content, VIDEO_LENGTH_MS);
    }

    /** Stores a captured file as the capture screens do (EvidenceManager's file, EvidenceRepository's row). */
    private long evidence(Evidence.MediaType type, String mime, byte[] content, Long duration) throws Exception {
        // The capture time is moved back by the content length in milliseconds. The 200,000- and
        // 300,000-byte photos, for example, are dated 200 and 300 seconds ago, so evidence of
        // different sizes gets different times and file names.
        long captured = System.currentTimeMillis() - content.length;
        File file = app.networkClient.createUniqueFile(captured, mime, null);
        Files.write(file.toPath(), content);
        Evidence evidence = app.networkClient.repository.insertEvidence(type,
                app.networkClient.buildTitle(type, captured), file.getAbsolutePath(), mime, captured, duration, null, 1);
        // The hash is computed after the row is inserted, since it needs the Evidence the insert
        // returns.
        app.networkClient.repository.computeHash(evidence, file); // EvidenceManager.SaveItemTask's work
        return evidence.contentId;
    }

    private boolean uploaded(long id) {
        Evidence evidence = app.networkClient.repository.getEvidence(id, true);
        // A null row, for example one that was never stored, counts as not uploaded.
        return evidence != null && evidence.isUploaded();
    }

    private static byte[] bytes(int size, long seed) {
        byte[] out = new byte[size];
        // A fixed seed gives the same bytes on every run, so a failing comparison can be
        // reproduced.
        new Random(seed).nextBytes(out);
        return out;
    }

    private static byte[] find(List<byte[]> stored, int length) {
        for (byte[] b : stored) {
            // Returns the first stored file of the given length, or null, which makes the caller's
            // assertArrayEquals fail.
            if (b != null && b.length == length) return b;
        }
        return null;
    }
}
