package com.ixlevik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixlevik.activity.HomeActivity;
import com.tellevel.mobile.auth.login.EnterAgencyActivity;
import com.tellevel.mobile.auth.login.NativeLoginActivity;

import java.net.BindException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowChoreographer;

import standin.AgencyServer;

/**
 * Test helper: logs in through the app's own screens, as a user would, against a running
 * {@link AgencyServer} (start it on port 443 first): enter agency "demo", then the native login
 * with the demo user. Usage: {@code Activity home = StartApp.launch(); LoginFlow.logIn(home);}
 */
public final class LoginFlow {
    public static final long TIMEOUT_MS = 20_000;

    private LoginFlow() {
    }

    /**
     * Starts the stand-in on port 443. Test JVMs of other worktrees on this machine bind the same port, so
     * this waits (up to 10 minutes) while another one holds it. Stop it in @After.
     */
    public static AgencyServer startServer() throws Exception {
        AgencyServer server = new AgencyServer(443);
        long end = System.currentTimeMillis() + 600_000;
        while (true) {
            try {
                server.start();
                return server;
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Logs in as the demo user; fails the test unless {@code from} gets RESULT_OK back. */
    public static void logIn(Activity from) throws Exception {
        int result = logIn(from, AgencyServer.DEMO_AGENCY, AgencyServer.DEMO_USER, AgencyServer.DEMO_PASSWORD);
        if (result != Activity.RESULT_OK) {
            throw new AssertionError("login did not succeed, result " + result);
        }
    }

    /**
     * Opens the agency screen from {@code from} (HomeActivity: as its EXTRA_SEND_TO_LOGIN intent does;
     * any other activity: the EnterAgencyActivity it has already started for a result), types the agency,
     * continues to the native login, types user and password and logs in. Each screen's result is handed
     * back to the one that started it, and a finished screen is paused, stopped and destroyed. Returns the result
     * {@code from} received.
     */
    public static int logIn(Activity from, String agency, String user, String password) throws Exception {
        IntentForResult toAgency = nextStarted(from, EnterAgencyActivity.class);
        if (toAgency == null && from instanceof HomeActivity) {
            ((HomeActivity) from).onNewIntent(new Intent(from, HomeActivity.class).putExtra("EXTRA_SEND_TO_LOGIN", true));
            toAgency = nextStarted(from, EnterAgencyActivity.class);
        }
        if (toAgency == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no EnterAgencyActivity");
        }
        ShadowChoreographer.setPaused(true); // see idle()
        ActivityController<EnterAgencyActivity> agencyController = Robolectric.buildActivity(EnterAgencyActivity.class, toAgency.intent).setup();
        EnterAgencyActivity agencyScreen = agencyController.get();
        agencyScreen.agencyInput.setText(agency);
        agencyScreen.continueButton.performClick();
        ShadowActivity agencyShadow = shadowOf(agencyScreen);
        waitFor(() -> agencyShadow.peekNextStartedActivityForResult() != null || agencyScreen.isFinishing(),
                () -> "agency lookup of " + agency + ", screen says: " + agencyScreen.statusLabel.getText());

        IntentForResult toLogin = nextStarted(agencyScreen, NativeLoginActivity.class);
        if (toLogin != null) {
            ActivityController<NativeLoginActivity> loginController = Robolectric.buildActivity(NativeLoginActivity.class, toLogin.intent).setup();
            NativeLoginActivity loginScreen = loginController.get();
            ((EditText) loginScreen.findViewById(R.id.LoginUsernameInput)).setText(user);
            ((EditText) loginScreen.findViewById(R.id.LoginPasswordInput)).setText(password);
            loginScreen.findViewById(R.id.LoginButton).performClick();
            waitFor(() -> loginScreen.isFinishing() || loginScreen.getSupportFragmentManager().findFragmentByTag("dialog") != null,
                    () -> "native login of " + user);
            if (!loginScreen.isFinishing()) {
                return Activity.RESULT_CANCELED; // the error dialog is shown
            }
            ShadowActivity loginShadow = shadowOf(loginScreen);
            agencyShadow.receiveResult(toLogin.intent, loginShadow.getResultCode(), loginShadow.getResultIntent());
            loginController.pause().stop().destroy();
        }
        waitFor(agencyScreen::isFinishing, () -> "agency screen to finish, it says: " + agencyScreen.statusLabel.getText());
        shadowOf(from).receiveResult(toAgency.intent, agencyShadow.getResultCode(), agencyShadow.getResultIntent());
        agencyController.pause().stop().destroy();
        idle();
        return agencyShadow.getResultCode();
    }

    /** Pops the started activities of {@code activity} up to the first one of {@code type}. */
    public static IntentForResult nextStarted(Activity activity, Class<? extends Activity> type) {
        IntentForResult next;
        while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent() != null && type.getName().equals(next.intent.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    /**
     * Runs the main looper's due tasks. An endless animation (a busy button's spinner) would keep an idle
     * looper running frames for ever when each frame advances the clock, so frames run only when a test
     * advances the clock.
     */
    public static void idle() {
        ShadowChoreographer.setPaused(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (background work posts back to it); fails after 20 s. */
    public static void waitFor(BooleanSupplier condition, String what) throws InterruptedException {
        waitFor(condition, () -> what);
    }

    public static void waitFor(BooleanSupplier condition, Supplier<String> what) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what.get());
            }
            Thread.sleep(50);
            // a frame's time passes: while a layout waits for the next frame, the looper holds back other messages
            ShadowChoreographer.setPaused(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }
}
