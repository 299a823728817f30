package com.tellevel.mobile.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;


import com.ixlevik.LoginFlow;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.SettingsActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.AgencyServer;

/** Issue 4's jobs: enter agency, native login, federated login, logout; and the login's error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private AgencyServer server;

    @Before
    public void startServer() throws Exception {
        server = LoginFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static String[] accounts() {
        return java.util.Arrays.stream(AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts())
                .map(a -> a.name).toArray(String[]::new);
    }

    /** The launcher screen asks for a login (HomeActivity's EXTRA_SEND_TO_LOGIN) and the agency screen opens. */
    private static ActivityController<EnterAgencyActivity> openEnterAgency(Activity home) {
        ((HomeActivity) home).onNewIntent(new Intent(home, HomeActivity.class).putExtra("EXTRA_SEND_TO_LOGIN", true));
        IntentForResult toAgency = LoginFlow.nextStarted(home, EnterAgencyActivity.class);
        assertNotNull("home started no EnterAgencyActivity", toAgency);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // see LoginFlow.idle()
        return Robolectric.buildActivity(EnterAgencyActivity.class, toAgency.intent).setup();
    }

    /** Types the agency and continues; returns the native login screen the lookup leads to. */
    private static NativeLoginActivity lookUp(EnterAgencyActivity agencyScreen, String agency) throws Exception {
        agencyScreen.agencyInput.setText(agency);
        agencyScreen.continueButton.performClick();
        LoginFlow.waitFor(() -> shadowOf(agencyScreen).peekNextStartedActivityForResult() != null,
                () -> "agency lookup, screen says: " + agencyScreen.statusLabel.getText());
        IntentForResult toLogin = LoginFlow.nextStarted(agencyScreen, NativeLoginActivity.class);
        assertNotNull(toLogin);
        assertEquals(AgencyServer.DEMO_DOMAIN, toLogin.intent.getStringExtra("AGENCY_DOMAIN"));
        return Robolectric.buildActivity(NativeLoginActivity.class, toLogin.intent).setup().get();
    }

    /** Opens settings as the user does, through the capture menu's gear. */
    private static SettingsActivity openSettings(Activity home) {
        home.findViewById(R.id.nav_bar_left_icon).performClick();
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        LoginFlow.idle();
        return settings;
    }

    @Test
    public void nativeLoginStoresTheAccountAndSettingsShowsTheUser() throws Exception {
        Activity home = StartApp.launch();
        LoginFlow.logIn(home);

        assertEquals(AgencyServer.DEMO_USER, accounts()[0]);
        assertEquals(1, server.sessionCount());
        SettingsActivity settings = openSettings(home);
        assertEquals(AgencyServer.DEMO_USER, settings.usernameView.getText().toString());
        assertEquals(settings.getString(R.string.settings_row_log_out), settings.loginLogoutRow.getText().toString());
    }

    @Test
    public void forgotPasswordOpensTheAgencysPageInTheBrowser() throws Exception {
        NativeLoginActivity loginScreen = lookUp(openEnterAgency(StartApp.launch()).get(), AgencyServer.DEMO_AGENCY);
        loginScreen.findViewById(R.id.LoginForgotPassword).performClick();
        Intent browser = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://demo.ixlevik.com/index.aspx?class=UIX&proc=ForgotPassword", browser.getDataString());
    }
}
