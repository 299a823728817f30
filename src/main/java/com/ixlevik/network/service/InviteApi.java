/*
 * Retrofit interface with one POST to a fixed portal path, sending an X-Requested-With header, a
 * wrapped Invite body and a format query parameter, and returning an unexecuted Call for the
 * wrapped InviteResponse.
 */
package com.ixlevik.network.service;

import com.ixlevik.network.data.DataWrapper;
import com.ixlevik.network.data.Invite;
import com.ixlevik.network.data.InviteResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

interface InviteApi {

    @POST("/api/v1/agencies/agency__id__placeholder/pes/portals/direct")
    Call<DataWrapper<InviteResponse>> postInvite(@Header("X-Requested-With") String requestedWith,
                                                @Body DataWrapper<Invite> inviteBody,
                                                @Query("format") String format);
}
