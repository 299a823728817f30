package com.tellevel.mobile.auth.api.v2;

import app.jwt.EventLogger;
import ti.o_2;

import com.tellevel.mobile.auth.login.LoginMethod;
import vh.f0_2;

public class AuthLogoutClient {

    public EventLogger serviceFactory;
    public LogoutService service;

    public AuthLogoutClient(EventLogger factory) {
        this.serviceFactory = factory;
    }

    /**
     * Synchronized so that concurrent first calls create the service only once. It is then reused
     * for the client's lifetime.
     */
    public final synchronized void initService() {
        if (service == null) {
            service = serviceFactory.createService(LogoutService.class, null);
        }
    }

    public pi.b_2<f0_2> logoutSession(AxonSessionCookies cookies) {
        initService();
        // Sends the combined header, so every cookie this instance holds is presented for logout.
        return service.logoutWithCookie(cookies.cookieHeader);
    }

    public pi.b_2<f0_2> logoutByType(LoginMethod method) {
        initService();
        // Sends the enum constant's name, such as "CookieSession", as the Logout-Auth header
        // value.
        return service.logoutToken(method.name());
    }

    public interface LogoutService {
        @ti.k_2("Logout-Auth: CookieSession")
        @o_2("/index.aspx?class=Subscriber&proc=Logout&action=doLogout&format=json")
        pi.b_2<f0_2> logoutWithCookie(@ti.i_2("Cookie") String cookieStr);

        @ti.b_2("/api/oauth2/token")
        pi.b_2<f0_2> logoutToken(@ti.i_2("Logout-Auth") String type);
    }
}
