package login;

import androidx.annotation.Nullable;

import com.tellevel.mobile.auth.api.error.RequestError;
import com.tellevel.mobile.auth.login.LoginService;

/**
 * Told when a login-related request (such as a logout) has ended.
 */
public interface LoginResultListener extends LoginService.LoginResultHandler {
    /**
     * @param success true when the request succeeded (a 2xx answer)
     * @param error   the failure, or null on success
     */
    void complete(boolean success, @Nullable RequestError error);
}
