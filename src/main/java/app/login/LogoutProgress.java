package app.login;

import androidx.annotation.Nullable;

import com.tellevel.mobile.auth.api.error.RequestError;
import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginService;

import java.util.List;

import kotlin.jvm.internal.Ref;
import login.LoginResultListener;

/**
 * Tracks one logout step of several (one per stored login). All steps share the same counter and
 * pending list; when the last step has ended, successfully or not, the stored session is cleared
 * and the listener is told that the user is logged out.
 */
public class LogoutProgress implements LoginResultListener {
    public final LoginService loginService;
    public final Ref.IntRef completed;
    public final List<?> pending;
    public final LoginLauncher.SignOnCallback listener;

    public LogoutProgress(LoginService loginService, Ref.IntRef completed, List<?> pending,
            LoginLauncher.SignOnCallback listener) {
        this.loginService = loginService;
        this.completed = completed;
        this.pending = pending;
        this.listener = listener;
    }

    @Override
    public void complete(boolean success, @Nullable RequestError error) {
        if (!success) {
            // The server session may outlive this, but the app forgets it either way.
            loginService.logger.warn("logout step failed: {}", error != null ? error.getMessage() : null);
        }
        boolean last;
        // The steps' answers may arrive on different threads; they count on one shared counter.
        synchronized (completed) {
            completed.element++;
            last = completed.element == pending.size();
        }
        if (last) {
            loginService.settings.clearSession();
            listener.onLoggedOut();
        }
    }
}
