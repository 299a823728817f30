/*
 * Dialog button handler for two screens, chosen by which constructor set kind. For kind 0 it
 * repeats a click on the PES screen's send button. For any other kind it logs the user out from
 * the settings screen. It collects each login type that still has a stored auth token, clears the
 * session at once if there are none, and otherwise starts asynchronous logout calls for them. Each
 * call reports through a LogoutProgress built on the same counter, pending list and
 * LogoutListener, which runs the settings screen's follow-up action.
 */
package app.ui.callbacks;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.webkit.CookieManager;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Ref;

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.login.CookieLogoutObserver;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginMethod;
import com.tellevel.mobile.auth.login.LoginService;
import com.tellevel.mobile.auth.login.MethodLogoutObserver;
import com.ixlevik.CaptureApplication;
import com.ixlevik.LogoutListener;
import com.ixlevik.activity.PesActivity;
import com.ixlevik.activity.SettingsActivity;

import java.util.ArrayList;

import okhttp3.CookieJar;
import app.auth.net.BasicCookieJar;
import app.login.CookiesRemovedCallback;
import app.login.LogoutProgress;

public final class MultiClickListener implements DialogInterface.OnClickListener {
  @Override
  public final void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0: {
        final PesActivity activity = (PesActivity) this.owner;
        activity.sendButton.callOnClick();
      }
      break;
      default: {
        final Fragment fragment = (SettingsActivity.LogoutDialogFragment) this.owner;
        // If the fragment has no context or no activity, the click does nothing.
        if (fragment.getContext() != null && fragment.getActivity() != null) {
          CaptureApplication application = (CaptureApplication) fragment.getContext()
                  .getApplicationContext();
          Runnable afterLogout = ((SettingsActivity) fragment.getActivity()).uiActionRunnable;
          LoginService loginService = application.loginService;
          LogoutListener logoutListener = new LogoutListener(application, afterLogout);
          LoginLauncher.TokenType[] loginTypes = LoginLauncher.TokenType.values();
          ArrayList<LoginLauncher.TokenType> pending = new ArrayList<>();
          // only the logins that still have stored credentials need a logout step
          for (LoginLauncher.TokenType loginType : loginTypes) {
            if (!TextUtils.isEmpty(loginService.settings.getAuthToken(loginType.getAuthType()))) {
              pending.add(loginType);
            }
          }
          // With no login to undo, the session is cleared and the listener is called directly,
          // because no network callback would run.
          if (pending.isEmpty()) {
            loginService.settings.clearSession();
            logoutListener.onLoggedOut();
          } else {
            // One counter, shared by every LogoutProgress created below along with the same
            // pending list and listener.
            Ref.IntRef state = new Ref.IntRef();
            for (LoginLauncher.TokenType loginType : pending) {
              LoginService launcher = loginService;
              LoginMethod method = loginType.getAuthType();
              LogoutProgress progress = new LogoutProgress(loginService, state, pending, logoutListener);
              // Dispatch by the login method's enum position. Position 1 takes the cookie-session
              // path below and positions 2 to 4 go through logoutByType. Any other position starts
              // no request, even though it stays in pending.
              int ordinal = method.ordinal();
              if (ordinal != 1) {
                if (ordinal != 2 && ordinal != 3 && ordinal != 4) {
                  continue;
                }
                launcher.sessionApi.logoutByType(method).enqueue(new MethodLogoutObserver(launcher, progress));
                continue;
              }
              launcher.logger.debug("clearWebViewCookies()");
              // Cookie logout clears the WebView cookies, and also the client's cookie jar when
              // the dispatcher is a BasicCookieJar.
              CookieManager.getInstance().removeAllCookies(new CookiesRemovedCallback(launcher));
              CookieJar apiClient = launcher.dispatcher;
              if (apiClient instanceof BasicCookieJar) {
                ((BasicCookieJar) apiClient).clear();
              }
              String savedCookies = launcher.settings.getAuthToken(LoginMethod.CookieSession);
              // The fallback session cookie expires 50,000 ms from now; for example, a clock of
              // 1,000,000 ms gives 1,050,000. Cookies parsed from the saved header get the same
              // expiry.
              long expiry = System.currentTimeMillis() + 50000L;
              AxonSessionCookie cookie = AxonSessionCookie.taserSession("", expiry);
              AxonSessionCookies cookies = new AxonSessionCookies(cookie, null);
              if (!TextUtils.isEmpty(savedCookies)) {
                try {
                  // A saved header that fails to parse is logged as a warning, and the fallback
                  // cookie set is sent instead.
                  cookies = AxonSessionCookies.fromCookieHeader(savedCookies, expiry);
                } catch (IllegalArgumentException e) {
                  launcher.logger.warn(e.getMessage(), e);
                }
              }
              launcher.sessionApi.logoutSession(cookies).enqueue(new CookieLogoutObserver(launcher, progress));
            }
          }
        }
      }
      break;
    }
  }

  /**
   * owner is typed Object; kind records which screen type it holds and is cast back to in onClick.
   */
  public final Object owner;
  public final int kind;

  public MultiClickListener(com.ixlevik.activity.PesActivity owner) {
    this.kind = 0;
    this.owner = owner;
  }

  public MultiClickListener(com.ixlevik.activity.SettingsActivity.LogoutDialogFragment owner) {
    this.kind = 1;
    this.owner = owner;
  }
}
