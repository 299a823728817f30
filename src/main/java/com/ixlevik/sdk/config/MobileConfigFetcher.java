/*
 * Builds the request for the agency's mobile capture configuration from the install id, the
 * session cookie token, the current agency and the app version code. The constructor reads the
 * version code and creates the service through the location provider. fetchCaptureConfig then
 * fills in the per-call values and returns an un-run Call for the caller to execute or enqueue.
 */
package com.ixlevik.sdk.config;

import android.content.Context;
import android.content.pm.PackageManager;

import location.LocationProvider;

import com.tellevel.mobile.auth.login.LoginLauncher;
import com.tellevel.mobile.auth.login.LoginMethod;
import com.tellevel.mobile.auth.model.Agency;
import com.ixlevik.sdk.ApplicationSettings;
import com.ixlevik.sdk.model.config.CaptureConfig;

import javax.inject.Inject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Handles network requests for mobile configuration.
 */

public class MobileConfigFetcher {
    public final LoginLauncher authManager;
    public final ApplicationSettings settings;
    public MobileConfigService service;

    public final int appVersionCode;

    @Inject
    public MobileConfigFetcher(Context context,
                                LoginLauncher authManager,
                                ApplicationSettings settings,
                                LocationProvider locationProvider) throws PackageManager.NameNotFoundException {
        int versionCode;
        try {
            // Reads the installed package's versionCode, which is sent as clientVersion on every
            // request.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // A failed package lookup surfaces as an unchecked RuntimeException, so the declared
            // checked exception is never thrown from here.
            throw new RuntimeException("Cannot determine application version number.");
        }

        this.authManager = authManager;
        this.settings = settings;
        appVersionCode = versionCode;
        // The service is created for the cookie-session login method, which matches the token type
        // read in fetchCaptureConfig.
        service = locationProvider.create(MobileConfigService.class, LoginMethod.CookieSession);
    }

    public Call<CaptureConfig> fetchCaptureConfig() {
        String clientId = settings.getInstallationId();
        // The session token is passed as the raw Cookie header value.
        String authToken = authManager.getToken(LoginLauncher.TokenType.CookieSession);

        String agencyId;
        Agency agency = authManager.getAgency();
        if (agency != null) {
            agencyId = agency.getId();
        } else {
            // With no agency selected, the path segment is empty, giving a request path like
            // /api/v1/agencies//mobile/config.
            agencyId = "";
        }

        return service.getMobileConfig(agencyId, clientId, appVersionCode, authToken);
    }

    public interface MobileConfigService {
        /**
         * The client type is fixed in the URL; agency id, client id and version are filled in for
         * each call.
         */
        @GET("/api/v1/agencies/{agencyId}/mobile/config?clientType=axon_capture_android")
        Call<CaptureConfig> getMobileConfig(
                @Path("agencyId") String agencyId,
                @Query("clientId") String clientId,
                @Query("clientVersion") int clientVersion,
                @Header("Cookie") String cookie
        );
    }
}
