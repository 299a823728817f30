package com.ixlevik.network.service;

import com.ixlevik.network.data.DataWrapper;
import com.ixlevik.network.data.Invite;
import com.ixlevik.network.data.InviteResponse;

import call.ApiCall;
import ti.Body;
import ti.Header;
import ti.POST;
import ti.Query;

interface InviteApi {

    /**
     * The path keeps the agency segment as a literal placeholder token. The body is the
     * data-wrapped invite.
     */
    @POST("/api/v1/agencies/agency__id__placeholder/pes/portals/direct")
    ApiCall<DataWrapper<InviteResponse>> postInvite(@Header("X-Requested-With") String requestedWith,
                                                @Body DataWrapper<Invite> inviteBody,
                                                @Query("format") String format);
}
