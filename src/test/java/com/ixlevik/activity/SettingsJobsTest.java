/*
 * Drives the settings screen and the screens it opens, going through the real launcher screen each
 * time. Before each test an AgencyServer is started through LoginFlow, and after it the server is
 * stopped. openSettings clicks the capture menu's gear and builds the SettingsActivity from the
 * intent that Robolectric recorded. next checks which activity was started and hands back its
 * intent, so a test can build that screen next. recorder swaps the settings' analytics for a proxy
 * that lists the calls it receives. The tests cover settings kept across a restart, a denied
 * location permission, range checks on the upload limit, the login row, customer support intents
 * with the zipped logs, and the licence list.
 */
package com.ixlevik.activity;

import static com.ixlevik.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import analytics.Analytics;
import app.evidence.ui.CaptureMenuFragment;

import com.ixlevik.LoginFlow;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.sdk.license.OSSLicenseActivity;
import com.ixlevik.sdk.license.OSSLicenseListActivity;
import com.tellevel.mobile.sdk.ui_components.EditTextFieldRow;
import com.tellevel.mobile.sdk.ui_components.SwitchFieldRow;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AgencyServer;

/** Tests settings, customer support, open-source licences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    private AgencyServer server;

    @Before
    public void startServer() throws Exception {
        server = LoginFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The capture menu's gear, clicked on the launcher screen, opens the settings. */
    static ActivityController<SettingsActivity> openSettings() throws Exception {
        FragmentActivity home = (FragmentActivity) StartApp.launch();
        CaptureMenuFragment menu = null;
        // If more than one fragment is a CaptureMenuFragment, the last one found is used.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CaptureMenuFragment) menu = (CaptureMenuFragment) f;
        }
        assertNotNull("capture menu", menu);
        menu.getView().findViewById(R.id.nav_bar_left_icon).performClick();
        // Robolectric only records activities that are started; getNextStartedActivity takes the
        // next one off that record, and the test then builds it itself.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup takes the new screen through create, start, resume and making it visible, so its
        // views are ready when the caller gets it.
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /**
     * Consumes the next started intent from `from`, fails if none was started or if it names
     * another class, and returns it so the caller can build that activity.
     */
    static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from, intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** An Analytics that records "method:first argument" of every call. */
    static Analytics recorder(List<String> calls) {
        // Every call on the proxy is recorded and returns null. For example,
        // trackEventWithProperty("ID Prefix Changed", …) is recorded as "trackEventWithProperty:ID
        // Prefix Changed", and a call with no arguments is recorded as its name followed by ":".
        return (Analytics) Proxy.newProxyInstance(Analytics.class.getClassLoader(), new Class<?>[]{Analytics.class},
                (proxy, method, args) -> {
                    calls.add(method.getName() + ":" + (args == null ? "" : String.valueOf(args[0])));
                    return null;
                });
    }

    @Test
    public void settingsChangedByTheUserAreKeptAfterARestart() throws Exception {
        ActivityController<SettingsActivity> controller = openSettings();
        SettingsActivity settings = controller.get();
        // No one has logged in here, so the row offers to log in.
        assertEquals(settings.getString(R.string.settings_row_log_in), settings.loginLogoutRow.getText().toString());
        assertEquals(View.GONE, settings.autoUploadRow.getVisibility());

        // location tracking is on by default; off, then on again once the permission is granted
        assertTrue(settings.locationTrackingRow.getValue());
        // The row's label is the string resource in upper case.
        assertEquals(settings.getString(R.string.settings_location_tracking).toUpperCase(), settings.locationTrackingRow.labelView.getText().toString());
        // Turning tracking off needs no permission, so this first click turns it off at once.
        settings.locationTrackingRow.switchButton.performClick();
        assertFalse(settings.settings.isAutoGpsTagging());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted, the switch turns on; the click after it turns it off again,
        // which is the stored state checked after the restart.
        settings.locationTrackingRow.switchButton.performClick();
        assertTrue(settings.settings.isAutoGpsTagging());
        settings.locationTrackingRow.switchButton.performClick();

        SwitchFieldRow limitToggle = settings.findViewById(R.id.UploadLimitToggle);
        // Turning the limit toggle on makes the limit row appear so that a value can be typed into
        // it.
        limitToggle.switchButton.performClick();
        assertEquals(View.VISIBLE, settings.cellUploadLimitRow.getVisibility());
        settings.cellUploadLimitRow.editText.setText("25");
        SwitchFieldRow highRes = settings.findViewById(R.id.high_resolution_video);
        // The default of the high-resolution switch is not asserted, so the state before the click
        // is kept and the restart expects its opposite.
        boolean highResBefore = highRes.getValue();
        highRes.switchButton.performClick();
        settings.idPrefixSetting.setText("CASE-");

        List<String> calls = new ArrayList<>();
        // The recorder is put in place after the edits but before pause, so the three asserted
        // events must be sent by pause or finish.
        settings.analytics = recorder(calls);
        controller.pause();
        settings.finish();
        assertTrue(calls.toString(), calls.contains("trackEventWithProperty:Location Tracking Changed"));
        assertTrue(calls.toString(), calls.contains("trackEventWithProperty:ID Prefix Changed"));
        assertTrue(calls.toString(), calls.contains("trackEventWithProperty:Cell Upload Limit Changed"));
        controller.stop().destroy();

        // the app's second start: the screen shows what was stored
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(((SwitchFieldRow) again.findViewById(R.id.LocationTracking)).getValue());
        assertTrue(((SwitchFieldRow) again.findViewById(R.id.UploadLimitToggle)).getValue());
        assertEquals("25", ((EditTextFieldRow) again.findViewById(R.id.CellUploadLimitRow)).getValue());
        assertEquals(!highResBefore, ((SwitchFieldRow) again.findViewById(R.id.high_resolution_video)).getValue());
        assertEquals("CASE-", ((TextView) again.findViewById(R.id.IdPrefixSetting)).getText().toString());
    }

    @Test
    public void locationTrackingWithoutThePermissionIsTurnedBackOff() throws Exception {
        SettingsActivity settings = openSettings().get();
        // The first click turns tracking off; the second tries to turn it on without the
        // permission, which asks for ACCESS_FINE_LOCATION.
        settings.locationTrackingRow.switchButton.performClick();
        settings.locationTrackingRow.switchButton.performClick();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // The denied result is handed to the activity directly, as the system would after the user
        // refuses.
        settings.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After the denial the switch and the stored setting are both off, and a toast tells the
        // user why.
        assertFalse(settings.locationTrackingRow.getValue());
        assertFalse(settings.settings.isAutoGpsTagging());
        assertEquals(settings.getString(R.string.error_permissions_location_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOutOfRangeUploadLimitFallsBackToTheStoredOne() throws Exception {
        SettingsActivity settings = openSettings().get();
        ((SwitchFieldRow) settings.findViewById(R.id.UploadLimitToggle)).switchButton.performClick();
        settings.cellUploadLimitRow.editText.setText("40");
        // 16001 is refused, so both the field and the stored limit stay at the last accepted
        // value, 40.
        settings.cellUploadLimitRow.editText.setText("16001");
        assertEquals("40", settings.cellUploadLimitRow.getValue());
        assertEquals(40, settings.settings.getCellUploadLimitMb());
        ((SwitchFieldRow) settings.findViewById(R.id.UploadLimitToggle)).switchButton.performClick();
        // Turning the toggle off stores -1 and hides the limit row.
        assertEquals(-1, settings.settings.getCellUploadLimitMb());
        assertEquals(View.GONE, settings.cellUploadLimitRow.getVisibility());
    }

    @Test
    public void theLoginRowOpensTheLogin() throws Exception {
        SettingsActivity settings = openSettings().get();
        assertEquals(View.VISIBLE, settings.loginLogoutRow.getVisibility());
        ((View) settings.loginLogoutRow.getParent()).performClick();
        // The login is started for a result, so it is read from the started-for-result record
        // rather than the plain one.
        Intent login = shadowOf(settings).getNextStartedActivityForResult().intent;
        assertTrue(login.getComponent().getClassName(), login.getComponent().getClassName().startsWith("com.tellevel.mobile.auth.login"));
    }

    /**
     * Registers a resolve entry so that package manager queries for an intent equal to `intent`
     * find an activity in package `pkg`, as if an app that handles it were installed.
     */
    private static void installHandler(Intent intent, String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void customerSupportMailsTheLastLogsAndDialsAndBrowses() throws Exception {
        // the device's mail and phone apps (other programs)
        installHandler(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + RuntimeEnvironment.getApplication().getString(R.string.contact_phone))), "dialer");
        // The address is Uri-encoded the same way the app is expected to build its mailto intent,
        // so the two intents compare equal.
        installHandler(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(RuntimeEnvironment.getApplication().getString(R.string.contact_email)))), "mail");
        SettingsActivity settings = openSettings().get();
        File logs = new File(settings.getExternalCacheDir(), "logs");
        logs.mkdirs();
        // Four logs are written with modification times of 1,000,000 ms times i, so
        // log.2020-01-01.txt (i = 1) is the oldest and 04 the newest.
        for (int i = 1; i <= 4; i++) {
            File log = new File(logs, "log.2020-01-0" + i + ".txt");
            try (FileOutputStream out = new FileOutputStream(log)) {
                out.write(("log " + i + "\n").getBytes());
            }
            log.setLastModified(1_000_000L * i);
        }

        settings.findViewById(R.id.ContactUsRow).performClick();
        CustomerSupportActivity support = Robolectric.buildActivity(CustomerSupportActivity.class,
                next(settings, CustomerSupportActivity.class)).setup().get();
        // The version text is only checked to contain a "-".
        assertTrue(((TextView) support.findViewById(R.id.AppVersion)).getText().toString().contains("-"));
        // In this test no one has logged in, and the agency row stays hidden.
        assertEquals(View.GONE, support.findViewById(R.id.AgencyRow).getVisibility());

        support.findViewById(R.id.ContactPhoneButton).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(support).getNextStartedActivity().getAction());
        support.findViewById(R.id.ContactWebAddressButton).performClick();
        Intent web = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(support.getString(R.string.contact_webaddress), web.getDataString());

        support.findViewById(R.id.ContactEmailButton).performClick();
        // The mail intent is started only once the zip is ready, so the test waits; peek leaves
        // the intent in place for the read below.
        waitFor(() -> shadowOf(support).peekNextStartedActivity() != null);
        Intent mail = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The attachment is a content Uri under the app's file provider authority rather than a
        // file path.
        Uri zip = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(support.getString(R.string.file_provider_authority), zip.getAuthority());
        List<String> names = new ArrayList<>();
        assertTrue(zip.toString(), zip.getPath().endsWith("/logs.zip"));
        // The Uri's path only ends in logs.zip, so the zip is read from the logs folder in the
        // external cache where it was written.
        try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(new File(logs, "logs.zip")))) {
            for (java.util.zip.ZipEntry e; (e = in.getNextEntry()) != null; ) names.add(e.getName());
        }
        // Only the three newest of the four logs are zipped, so the oldest, dated by its
        // modification time of 1,000,000 ms, is left out.
        assertEquals(3, names.size());
        assertFalse(names.toString(), names.contains("log.2020-01-01.txt"));
    }

    @Test
    public void theLicencesListOpensEachLicenceText() throws Exception {
        SettingsActivity settings = openSettings().get();
        settings.findViewById(R.id.OSSLicenseRow).performClick();
        OSSLicenseListActivity list = Robolectric.buildActivity(OSSLicenseListActivity.class,
                next(settings, OSSLicenseListActivity.class)).setup().visible().get();
        ListView listView = list.findViewById(android.R.id.list);
        waitFor(() -> listView.getAdapter().getCount() > 0);
        String[] assets = list.getAssets().list("licenses");
        // The list has exactly one row for each file in the licenses asset folder.
        assertEquals(assets.length, listView.getAdapter().getCount());

        // -1 marks that no row matched; if several rows match, the last one wins.
        int okhttp = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i).toString().contains("OkHttp")) okhttp = i;
        }
        assertTrue("OkHttp listed", okhttp >= 0);
        // The row's view is built from the adapter so that the click carries a real view, position
        // and id.
        listView.performItemClick(listView.getAdapter().getView(okhttp, null, listView), okhttp, okhttp);
        OSSLicenseActivity licence = Robolectric.buildActivity(OSSLicenseActivity.class,
                next(list, OSSLicenseActivity.class)).setup().get();
        TextView text = licence.findViewById(R.id.eula);
        // The licence text is loaded after setup, so the test waits for it before checking its
        // contents.
        waitFor(() -> text.getText().length() > 0);
        assertTrue(text.getText().toString(), text.getText().toString().contains("Apache License"));
    }
}
