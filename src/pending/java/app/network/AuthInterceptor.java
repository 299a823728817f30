package app.network;

import app.login.AuthManager;

import com.tellevel.mobile.auth.login.LoginMethod;

import defaults.StorageService;

import java.util.concurrent.Executors;

import vh.a0_2;
import vh.e0_2;
import vh.v_2;

public class AuthInterceptor implements v_2 {
    public final static String ntpServers[] = { "0.pool.ntp.org", "1.pool.ntp.org", "2.pool.ntp.org", "3.pool.ntp.org" };

    private static final String LOGOUT_TOKEN_HEADER = "Logout-Auth";
    private static final String NO_AUTH_HEADER = "No-Auth";
    private static final String AUTH = "Authorization";

    public final ki.b_2 log = ki.c_2.c("AuthInterceptor");
    public final AuthManager domainConfig;
    public final StorageService ntpClient;
    public final LoginMethod authType;

    public AuthInterceptor(final AuthManager domainConfig, StorageService ntpClient, final LoginMethod authType) {
        this.domainConfig = domainConfig;
        this.authType = authType;
        this.ntpClient = ntpClient;

        // Each new interceptor starts the NTP lookup on its own single-thread executor. The
        // constructor does not wait for it.
        Executors.newSingleThreadExecutor().execute(new TaskRunnable(this));
    }

    @Override
    public e0_2 a(v_2.a_2 chain) {
        a0_2 request = chain.h();
        a0_2.a_2 builder = new a0_2.a_2(request);

        String strLogout = request.b(LOGOUT_TOKEN_HEADER);
        LoginMethod loginMethod = authType;
        // With no configured method, the Logout-Auth value names one; valueOf throws on an unknown
        // name.
        if (loginMethod == null && strLogout != null)
            loginMethod = LoginMethod.valueOf(strLogout);

        // No-Auth takes precedence: the marker is removed and no Authorization header is added.
        if (request.b(NO_AUTH_HEADER) != null) {
            builder.e(NO_AUTH_HEADER);
        } else if (loginMethod != null || strLogout != null) {
            // Only these three OAuth methods get a bearer token.
            if (LoginMethod.OAuth_CreateDirectPortal.equals(loginMethod) ||
                    LoginMethod.OAuth_DeviceAssignment.equals(loginMethod) ||
                    LoginMethod.OAuth_Unscoped.equals(loginMethod)) {
                builder.c(AUTH, "Bearer " + domainConfig.getAuthToken(loginMethod));
            }
        }
        // The logout marker is removed, and the token of the chosen method is invalidated.
        if (request.b(LOGOUT_TOKEN_HEADER) != null) {
            builder.e(LOGOUT_TOKEN_HEADER);
            domainConfig.invalidateToken(loginMethod);
        }

        builder.d(request.c, request.e);

        return chain.a(builder.b());
    }
}
