/*
 * Creates the InviteApi through the LocationProvider with cookie-session login. createInvite fixes
 * the header to capture_android and the format to json, and the returned Call does nothing until
 * the caller executes or enqueues it.
 */
package com.ixlevik.network.service;

import com.tellevel.mobile.auth.login.LoginMethod;
import com.ixlevik.network.data.DataWrapper;
import com.ixlevik.network.data.Invite;
import com.ixlevik.network.data.InviteResponse;

import location.LocationProvider;
import retrofit2.Call;

public class InviteService {
    public final InviteApi api;

    public InviteService(LocationProvider services) {
        api = services.create(InviteApi.class, LoginMethod.CookieSession);
    }

    public Call<DataWrapper<InviteResponse>> createInvite(DataWrapper<Invite> invite) {
        return api.postInvite("capture_android", invite, "json");
    }
}
