/*
 * Runs the login screens against a local AgencyServer that is started before and stopped after
 * each test. Tests build each screen from the intent the previous screen started, drive its views,
 * and check the accounts in AccountManager, the server's session count and the labels on the
 * screens. openEnterAgency opens the agency screen from home, and lookUp goes on to the native
 * login form. The federated and legacy tests sign in over HTTP with webSignIn and feed the
 * redirect link or cookies back to the app.
 */
package com.tellevel.mobile.auth.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixlevik.LoginFlow;
import com.ixlevik.R;
import com.ixlevik.StartApp;
import com.ixlevik.activity.HomeActivity;
import com.ixlevik.activity.SettingsActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.AgencyServer;

/** Tests entering the agency, native login, federated login, logout; and the login's error paths. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * A new server per test, so session counts start at zero.
     */
    private AgencyServer server;

    @Before
    public void startServer() throws Exception {
        server = LoginFlow.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Account names in AccountManager order; tests read [0] after a login and expect an empty
     * array after a logout.
     */
    private static String[] accounts() {
        return java.util.Arrays.stream(AccountManager.get(RuntimeEnvironment.getApplication()).getAccounts())
                .map(a -> a.name).toArray(String[]::new);
    }

    /** The launcher screen asks for a login (HomeActivity's EXTRA_SEND_TO_LOGIN) and the agency screen opens. */
    private static ActivityController<EnterAgencyActivity> openEnterAgency(Activity home) {
        ((HomeActivity) home).onNewIntent(new Intent(home, HomeActivity.class).putExtra("EXTRA_SEND_TO_LOGIN", true));
        // Home must have started EnterAgencyActivity for a result.
        IntentForResult toAgency = LoginFlow.nextStarted(home, EnterAgencyActivity.class);
        assertNotNull("home started no EnterAgencyActivity", toAgency);
        org.robolectric.shadows.ShadowChoreographer.setPaused(true); // see LoginFlow.idle()
        // The controller is returned, not the activity, so the federated test can deliver a new
        // intent to the same instance.
        return Robolectric.buildActivity(EnterAgencyActivity.class, toAgency.intent).setup();
    }

    /** Types the agency and continues; returns the native login screen the lookup leads to. */
    private static NativeLoginActivity lookUp(EnterAgencyActivity agencyScreen, String agency) throws Exception {
        agencyScreen.agencyInput.setText(agency);
        agencyScreen.continueButton.performClick();
        // Waits until the lookup queues a start; on a timeout the message shows the screen's
        // status label.
        LoginFlow.waitFor(() -> shadowOf(agencyScreen).peekNextStartedActivityForResult() != null,
                () -> "agency lookup, screen says: " + agencyScreen.statusLabel.getText());
        IntentForResult toLogin = LoginFlow.nextStarted(agencyScreen, NativeLoginActivity.class);
        assertNotNull(toLogin);
        // The lookup must resolve to DEMO_DOMAIN, so lookUp suits only agencies that lead there.
        assertEquals(AgencyServer.DEMO_DOMAIN, toLogin.intent.getStringExtra("AGENCY_DOMAIN"));
        return Robolectric.buildActivity(NativeLoginActivity.class, toLogin.intent).setup().get();
    }

    /** Opens settings as the user does, through the capture menu's gear. */
    private static SettingsActivity openSettings(Activity home) {
        // The gear is nav_bar_left_icon, and its click must start SettingsActivity.
        home.findViewById(R.id.nav_bar_left_icon).performClick();
        Intent toSettings = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), toSettings.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        // Lets the new screen finish its pending work before callers read its views.
        LoginFlow.idle();
        return settings;
    }

    /** The user signs in on the agency's web sign-in page at url (what an SSO page does in the browser): its redirect. */
    private static HttpURLConnection webSignIn(String url, String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so the 302 and its Location header reach the caller.
        c.setInstanceFollowRedirects(false);
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // User and password are sent unencoded, so they must contain no '&', '=' or characters
        // that need form encoding.
        c.getOutputStream().write(("username=" + user + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        assertEquals(302, c.getResponseCode());
        return c;
    }

    /** The session cookies a sign-in set, "NAME=value". */
    private static List<String> cookies(HttpURLConnection c) {
        List<String> cookies = new java.util.ArrayList<>();
        c.getHeaderFields().forEach((name, values) -> {
            // Only the part before the first ';' is kept, so "SID=abc; Path=/" gives "SID=abc";
            // the status line's null header name never matches.
            if ("Set-Cookie".equalsIgnoreCase(name)) for (String v : values) cookies.add(v.split(";")[0]);
        });
        return cookies;
    }

    @Test
    public void enterAgencyLooksTheAgencyUpAndGoesOnToNativeLogin() throws Exception {
        EnterAgencyActivity agencyScreen = openEnterAgency(StartApp.launch()).get();
        // A trailing space and a capital letter still reach the native login.
        NativeLoginActivity loginScreen = lookUp(agencyScreen, "Demo ");
        // The password field shows the native form is open.
        assertNotNull(loginScreen.findViewById(R.id.LoginPasswordInput));
    }

    @Test
    public void emptyAgencyNameShowsTheScreensError() throws Exception {
        EnterAgencyActivity agencyScreen = openEnterAgency(StartApp.launch()).get();
        // With no agency typed, Continue is disabled.
        assertFalse(agencyScreen.continueButton.isEnabled());
        // the keyboard's Done runs the same path as the button
        agencyScreen.agencyInput.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Runs the action's main-thread work before the label is read.
        LoginFlow.idle();
        assertEquals(agencyScreen.getString(R.string.error_invalid_subdomain), agencyScreen.statusLabel.getText().toString());
        // No screen was started.
        assertTrue(shadowOf(agencyScreen).peekNextStartedActivityForResult() == null);
    }

    @Test
    public void unknownAgencyShowsTheScreensError() throws Exception {
        EnterAgencyActivity agencyScreen = openEnterAgency(StartApp.launch()).get();
        agencyScreen.agencyInput.setText("www"); // a name the hosts file knows and no agency has
        agencyScreen.continueButton.performClick();
        String error = agencyScreen.getString(R.string.error_invalid_subdomain);
        // The error appears once the lookup fails.
        LoginFlow.waitFor(() -> error.equals(agencyScreen.statusLabel.getText().toString()),
                () -> "lookup error, screen says: " + agencyScreen.statusLabel.getText());
        // Continue is enabled again so the user can retry.
        assertTrue(agencyScreen.continueButton.isEnabled());
    }

    @Test
    public void nativeLoginStoresTheAccountAndSettingsShowsTheUser() throws Exception {
        Activity home = StartApp.launch();
        LoginFlow.logIn(home);

        assertEquals(AgencyServer.DEMO_USER, accounts()[0]);
        // Exactly one session exists on the server after the login.
        assertEquals(1, server.sessionCount());
        SettingsActivity settings = openSettings(home);
        assertEquals(AgencyServer.DEMO_USER, settings.usernameView.getText().toString());
        // A signed-in user sees Log out on that row.
        assertEquals(settings.getString(R.string.settings_row_log_out), settings.loginLogoutRow.getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheInvalidCredentialsError() throws Exception {
        NativeLoginActivity loginScreen = lookUp(openEnterAgency(StartApp.launch()).get(), AgencyServer.DEMO_AGENCY);
        ((EditText) loginScreen.findViewById(R.id.LoginUsernameInput)).setText(AgencyServer.DEMO_USER);
        ((EditText) loginScreen.findViewById(R.id.LoginPasswordInput)).setText("not-the-password");
        loginScreen.findViewById(R.id.LoginButton).performClick();
        // Waits until the error dialog is showing, not merely created.
        LoginFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(),
                "the login error");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(loginScreen.getString(R.string.error_invalid_credentials),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The login screen stays open and its button is enabled again for another try.
        assertFalse(loginScreen.isFinishing());
        assertTrue(loginScreen.findViewById(R.id.LoginButton).isEnabled());
        // A failed login stores no account.
        assertEquals(0, accounts().length);
    }

    @Test
    public void forgotPasswordOpensTheAgencysPageInTheBrowser() throws Exception {
        NativeLoginActivity loginScreen = lookUp(openEnterAgency(StartApp.launch()).get(), AgencyServer.DEMO_AGENCY);
        loginScreen.findViewById(R.id.LoginForgotPassword).performClick();
        Intent browser = shadowOf(loginScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The link must match exactly, including the query string.
        assertEquals("https://demo.ixlevik.com/index.aspx?class=UIX&proc=ForgotPassword", browser.getDataString());
    }

    @Test
    public void federatedLoginOpensTheSsoPageAndCompletesFromItsReturn() throws Exception {
        Activity home = StartApp.launch();
        ActivityController<EnterAgencyActivity> controller = openEnterAgency(home);
        EnterAgencyActivity agencyScreen = controller.get();
        // The stand-in's acme agency signs in through its own SSO page.
        agencyScreen.agencyInput.setText(AgencyServer.ACME_AGENCY);
        agencyScreen.continueButton.performClick();
        // ACME starts a plain activity rather than one for a result, so the test waits for the
        // loading flag to clear.
        LoginFlow.waitFor(() -> !agencyScreen.isLoading, () -> "agency lookup, screen says: " + agencyScreen.statusLabel.getText());

        // The Custom Tab is an outside program: its start ends this screen's part.
        Intent customTab = shadowOf(agencyScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, customTab.getAction());
        // The link carries the screen's clientAuthId and the app's return_url.
        assertEquals("https://acme.ixlevik.com/?class=UIX&proc=Login&auth_client=" + agencyScreen.clientAuthId
                + "&return_url=ANDROID_IXLEVIK", customTab.getDataString());

        // The SSO page signs the user in and returns to the app by its link, with the session token and its expiry.
        String returnLink = webSignIn(customTab.getDataString(), AgencyServer.ACME_USER, AgencyServer.ACME_PASSWORD)
                .getHeaderField("Location");
        // A browser adds CATEGORY_BROWSABLE to links it opens, and the app's link filter is
        // matched with it.
        Intent back = Intent.parseUri(returnLink, Intent.URI_INTENT_SCHEME).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo link = agencyScreen.getPackageManager().resolveActivity(back, 0);
        // The return link must resolve to the completion screen.
        assertEquals(FederatedLoginCompletionActivity.class.getName(), link.activityInfo.name);
        FederatedLoginCompletionActivity completion = Robolectric.buildActivity(FederatedLoginCompletionActivity.class, back).setup().get();
        Intent toAgency = shadowOf(completion).getNextStartedActivity();
        assertEquals(EnterAgencyActivity.class.getName(), toAgency.getComponent().getClassName());
        // Both flags must be set, so the existing agency screen receives the intent instead of a
        // new one being created.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP,
                toAgency.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Delivered to the same instance, which fetches the session.
        controller.newIntent(toAgency);

        // The screen finishes once the session fetch completes.
        LoginFlow.waitFor(agencyScreen::isFinishing, () -> "session fetch, screen says: " + agencyScreen.statusLabel.getText());
        assertEquals(Activity.RESULT_OK, shadowOf(agencyScreen).getResultCode());
        assertEquals(AgencyServer.ACME_USER, accounts()[0]);
    }

    @Test
    public void legacyWebViewLoginCompletesWhenTheAgencyPageGivesTheSessionCookies() throws Exception {
        Activity home = StartApp.launch();
        ActivityController<EnterAgencyActivity> controller = openEnterAgency(home);
        EnterAgencyActivity agencyScreen = controller.get();
        lookUp(agencyScreen, AgencyServer.DEMO_AGENCY); // stores the agency

        // The legacy screen gets the agency screen's extras.
        Intent toLegacy = new Intent(agencyScreen, LoginActivity.class).putExtras(agencyScreen.getIntent().getExtras());
        LoginActivity legacy = Robolectric.buildActivity(LoginActivity.class, toLegacy).setup().get();
        LoginFlow.idle();
        android.webkit.WebView webView = legacy.loginFragment.webView;
        // The client the app installed on the WebView, so the test can report page loads to it.
        android.webkit.WebViewClient client = shadowOf(webView).getWebViewClient();
        // The SSO page, then the agency's page after it, with both session cookies set.
        client.onPageFinished(webView, "https://sso.example.org/login");
        String page = "https://" + AgencyServer.DEMO_DOMAIN + "/";
        // Cookies from a real sign-in are copied into CookieManager for the agency page's URL.
        for (String cookie : cookies(webSignIn(page, AgencyServer.DEMO_USER, AgencyServer.DEMO_PASSWORD))) {
            android.webkit.CookieManager.getInstance().setCookie(page, cookie);
        }
        // The agency's page finishes with both cookies now set.
        client.onPageFinished(webView, "https://" + AgencyServer.DEMO_DOMAIN + "/");
        LoginFlow.waitFor(legacy::isFinishing, "legacy login");
        assertEquals(Activity.RESULT_OK, shadowOf(legacy).getResultCode());

        // Its result, given to the agency screen as the full login result (request code 2), stores the account.
        agencyScreen.onActivityResult(2, Activity.RESULT_OK, shadowOf(legacy).getResultIntent());
        // The agency screen finishes as soon as it handles the result.
        assertTrue(agencyScreen.isFinishing());
        assertEquals(AgencyServer.DEMO_USER, accounts()[0]);
        // with the extras the agency screen adds to the result for the account
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        assertEquals("1", accountManager.getUserData(accountManager.getAccounts()[0], "SSO_AUTHENTICATOR_VERSION"));
    }

    @Test
    public void logoutEndsTheSessionAndClearsTheAccount() throws Exception {
        Activity home = StartApp.launch();
        LoginFlow.logIn(home);
        SettingsActivity settings = openSettings(home);

        // Tapping the account row opens the logout dialog.
        settings.accountInfoRow.performClick();
        LoginFlow.waitFor(() -> ShadowDialog.getLatestDialog() != null, "the logout dialog");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Logout must end the server session and remove the account.
        LoginFlow.waitFor(() -> server.sessionCount() == 0 && accounts().length == 0, "logout");
        // The settings screen updates once the logout completes.
        LoginFlow.waitFor(() -> settings.usernameView.getText().length() == 0, "settings to show no user");
        // With no user, the row offers Log in.
        assertEquals(settings.getString(R.string.settings_row_log_in), settings.loginLogoutRow.getText().toString());
        assertNull("the user's data is cleared", settings.loginManager.buildSubscriber());
    }
}
