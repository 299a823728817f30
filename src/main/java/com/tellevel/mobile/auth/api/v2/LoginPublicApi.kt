/*
 * Runs the login-time HTTP calls on ioCoroutineDispatcher through a LoginPublicService obtained
 * once from builder at construction. signIn clears the cookie jar and then posts credentials as
 * form fields; getAgency looks up an agency by domain.
 */
package com.tellevel.mobile.auth.api.v2

import com.tellevel.mobile.auth.api.v2.request.LoginRequest
import com.tellevel.mobile.auth.api.v2.response.Login
import com.tellevel.mobile.auth.login.LoginMethod
import com.tellevel.mobile.auth.model.Agency
import app.auth.net.BasicCookieJar
import okhttp3.CookieJar
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.jwt.EventLogger
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Wrapper API for calls needed for login
 */

open class LoginPublicApi(
	builder: EventLogger,
	private val session: CookieJar,
	val ioCoroutineDispatcher: CoroutineDispatcher = Dispatchers.IO
) {

	val service: LoginPublicService = builder.getService(LoginPublicService::class.java, LoginMethod.LOGIN)

	//region interfaces
	interface LoginPublicService {
		// Credentials go as form-encoded fields while the fixed query selects the Login procedure;
		// the Response wrapper lets callers read status and headers as well as the body.
		@FormUrlEncoded
		@POST("/index.aspx?class=Subscriber&proc=Login&action=login&format=json")
		suspend fun signIn(
			@Field("auth_client") authClient: Int,
			@Field("stype") stype: Int,
			@Field("username") username: String,
			@Field("password") password: String
		): Response<Login>

		// Sends the domain twice, as the query parameter and as the override header, both filled
		// with the same value by getAgency.
		@GET("/api/internal/v1/agencies")
		suspend fun getAgency(
			@Query("domain") domain: String,
			@Header("X-__DOMAIN_OVERRIDE__") overrideDomain: String
		): Agency
	}

	//endregion

	//region public methods
	suspend fun signIn(request: LoginRequest): Response<Login> =
		withContext(ioCoroutineDispatcher) {
			// Drops stored cookies so the new login does not carry an earlier session's cookies; a
			// CookieJar of any other type is left as it is.
			if (session is BasicCookieJar) {
				(session as BasicCookieJar).clear()
			}

			service.signIn(
				authClient = request.authClient,
				stype = request.stype,
				username = request.username,
				password = request.password
			)
		}

	suspend fun getAgency(domain: String): Agency {
		return withContext(ioCoroutineDispatcher) {
			service.getAgency(domain = domain, overrideDomain = domain)
		}
	}
//endregion
}
