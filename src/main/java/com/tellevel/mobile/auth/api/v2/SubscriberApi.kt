/*
 * Wraps the authenticated HTTP calls: session lookup, session-expiration check and OAuth token
 * exchange, each carrying the caller's session cookie. The public suspend methods run the request
 * on ioCoroutineDispatcher and return the parsed body; the Call-returning variants let callers
 * execute or enqueue a request themselves.
 */
package com.tellevel.mobile.auth.api.v2

import com.tellevel.mobile.auth.api.v2.request.OAuthTokenRequestFromCookie
import com.tellevel.mobile.auth.api.v2.response.OAuth
import com.tellevel.mobile.auth.model.LoginSession
import com.tellevel.mobile.auth.model.SessionExpiration
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.jwt.EventLogger
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Wrapper API for authenticated calls
 */

open class SubscriberApi(
	builder: EventLogger,
	val ioCoroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

	//region interfaces
	interface SubscriberService {
		/**
		 * The Cookie header value comes from each call's argument rather than being fixed here.
		 */
		@GET("/api/v1/session")
		suspend fun getSession(@Header("Cookie") session_cookie_name_and_value: String): LoginSession

		@GET("/api/v1/session")
		fun getSessionCall(@Header("Cookie") session_cookie_name_and_value: String): Call<LoginSession>

		/**
		 * encoded = true inserts scope into the path without URL-encoding, so characters such as
		 * slashes or a query string in it stay as written.
		 */
		@FormUrlEncoded
		@POST("/api/oauth2/token{scope}")
		suspend fun getOAuthToken(
			@Path("scope", encoded = true) scope: String,
			@Field("partner_id") partnerId: String,
			@Field("axon_cookie") axonCookie: String,
			@Field("grant_type") grantType: String
		): OAuth

		@FormUrlEncoded
		@POST("/api/oauth2/token{scope}")
		fun getOAuthTokenCall(
			@Path("scope", encoded = true) scope: String,
			@Field("partner_id") partnerId: String,
			@Field("axon_cookie") axonCookie: String,
			@Field("grant_type") grantType: String
		): Call<OAuth>

		/**
		 * Its Cookie header is filled by getLoginSessionExpiration from
		 * AxonSessionCookies.headerValue.
		 */
		@GET("/index.aspx?class=UIX&proc=SessionCheck&format=json")
		suspend fun getSessionExpiration(@Header("Cookie") sessionCookieNameAndValue: String): SessionExpiration
	}
//endregion

	val service: SubscriberService = builder.getService(SubscriberService::class.java, null)

	//region public methods
	suspend fun getLoginSessionExpiration(axonSessionCookies: AxonSessionCookies): SessionExpiration {
		return withContext(ioCoroutineDispatcher) {
			service.getSessionExpiration(axonSessionCookies.headerValue)
		}
	}

	suspend fun getOAuthToken(request: OAuthTokenRequestFromCookie): OAuth {
		return withContext(ioCoroutineDispatcher) {
			// grant_type is always the literal axon_cookie; request.path fills the scope segment
			// and request.cookieValue the axon_cookie field.
			service.getOAuthToken(request.path, request.partnerId, request.cookieValue, "axon_cookie")
		}
	}

	suspend fun getSession(axonSessionCookie: AxonSessionCookie): LoginSession {
		return withContext(ioCoroutineDispatcher) {
			// Passes headerValue straight into the Cookie header.
			service.getSession(axonSessionCookie.headerValue)
		}
	}
//endregion
}
