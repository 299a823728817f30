/*
 * Sends server-side logout requests through a Retrofit service that is created lazily from the
 * injected factory. Each public call first runs initService, and the returned Call is not executed
 * here, so callers must execute or enqueue it. Cookie sessions log out with a POST carrying the
 * combined cookie header, and other login methods with a DELETE naming the method.
 */
package com.tellevel.mobile.auth.api.v2;

import app.jwt.EventLogger;
import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import com.tellevel.mobile.auth.login.LoginMethod;
import okhttp3.ResponseBody;

public class AuthLogoutClient {

    public EventLogger serviceFactory;
    public LogoutService service;

    public AuthLogoutClient(EventLogger factory) {
        this.serviceFactory = factory;
    }

    /**
     * Being synchronized with a null check means concurrent first calls on one client create the
     * service only once.
     */
    public final synchronized void initService() {
        if (service == null) {
            service = serviceFactory.getService(LogoutService.class, null);
        }
    }

    public Call<ResponseBody> logoutSession(AxonSessionCookies cookies) {
        initService();
        // Sends the precomputed header of both cookies, for example "TASEREVIDENCECOM=a;
        // AXONSESSION=b".
        return service.logoutWithCookie(cookies.cookieHeader);
    }

    public Call<ResponseBody> logoutByType(LoginMethod method) {
        initService();
        // The enum constant's name, such as "CookieSession", becomes the Logout-Auth header value.
        return service.logoutToken(method.name());
    }

    public interface LogoutService {
        @Headers("Logout-Auth: CookieSession")
        @POST("/index.aspx?class=Subscriber&proc=Logout&action=doLogout&format=json")
        Call<ResponseBody> logoutWithCookie(@Header("Cookie") String cookieStr);

        @DELETE("/api/oauth2/token")
        Call<ResponseBody> logoutToken(@Header("Logout-Auth") String type);
    }
}
