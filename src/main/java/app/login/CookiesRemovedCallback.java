/*
 * Receives the WebView's answer to a cookie removal at logout and only logs it at debug level;
 * true, false and null all lead to the same single log line.
 */
package app.login;

import android.webkit.ValueCallback;

import com.tellevel.mobile.auth.login.LoginService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Told when the WebView's cookies have been removed at logout.
 */
public class CookiesRemovedCallback implements ValueCallback<Boolean> {
    private static final Logger log = LoggerFactory.getLogger("CookiesRemovedCallback");

    public final LoginService launcher;

    public CookiesRemovedCallback(LoginService launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onReceiveValue(Boolean removed) {
        // SLF4J fills the {} with the Boolean as given, printing null when no answer was reported.
        log.debug("WebView cookies removed: {}", removed);
    }
}
