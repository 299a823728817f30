/*
 * Adds bearer tokens to outgoing OkHttp requests and, when a request is marked as a logout, strips
 * the marker and invalidates the matching token through the AuthManager. The constructor also
 * starts a one-off background TaskRunnable that tries the listed NTP servers in turn through
 * ntpClient, logging a warning through log if none answers. The login method is fixed by authType
 * when that is non-null; otherwise intercept() reads it from the Logout-Auth header.
 */
package app.network;

import app.login.AuthManager;

import com.tellevel.mobile.auth.login.LoginMethod;

import defaults.StorageService;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {
    /**
     * Tried in array order by TaskRunnable, and each server's index also sets the time-out
     * argument passed for it.
     */
    public final static String ntpServers[] = { "0.pool.ntp.org", "1.pool.ntp.org", "2.pool.ntp.org", "3.pool.ntp.org" };

    private static final String LOGOUT_TOKEN_HEADER = "Logout-Auth";
    private static final String NO_AUTH_HEADER = "No-Auth";
    private static final String AUTH = "Authorization";

    public final org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger("AuthInterceptor");
    public final AuthManager domainConfig;
    public final StorageService ntpClient;
    public final LoginMethod authType;

    public AuthInterceptor(final AuthManager domainConfig, StorageService ntpClient, final LoginMethod authType) {
        this.domainConfig = domainConfig;
        this.authType = authType;
        this.ntpClient = ntpClient;

        // All fields are assigned before the task starts because run() reads ntpClient and log;
        // shutdown() lets the submitted task finish while refusing new ones.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new TaskRunnable(this));
        executor.shutdown();
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();

        String strLogout = request.header(LOGOUT_TOKEN_HEADER);
        LoginMethod loginMethod = authType;
        // valueOf throws IllegalArgumentException if the header value is not exactly the name of a
        // LoginMethod constant.
        if (loginMethod == null && strLogout != null)
            loginMethod = LoginMethod.valueOf(strLogout);

        // No-Auth wins: the marker is removed and no Authorization header is added, even for an
        // OAuth method.
        if (request.header(NO_AUTH_HEADER) != null) {
            builder.removeHeader(NO_AUTH_HEADER);
        } else if (loginMethod != null || strLogout != null) {
            // Only these three methods get a token; any other method leaves the request's headers
            // as sent. header() replaces an existing Authorization value rather than adding a
            // second one.
            if (LoginMethod.OAuth_CreateDirectPortal.equals(loginMethod) ||
                    LoginMethod.OAuth_DeviceAssignment.equals(loginMethod) ||
                    LoginMethod.OAuth_Unscoped.equals(loginMethod)) {
                builder.header(AUTH, "Bearer " + domainConfig.getAuthToken(loginMethod));
            }
        }
        if (request.header(LOGOUT_TOKEN_HEADER) != null) {
            builder.removeHeader(LOGOUT_TOKEN_HEADER);
            // This runs after the token was read above, so the outgoing logout request still
            // carries the token being invalidated.
            domainConfig.invalidateToken(loginMethod);
        }

        builder.method(request.method(), request.body());

        return chain.proceed(builder.build());
    }
}
