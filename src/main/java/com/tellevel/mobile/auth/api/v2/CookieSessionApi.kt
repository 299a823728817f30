/*
 * Holds a CookieSessionService obtained from builder.getService with LoginMethod.CookieSession at
 * construction; the interface declares no request methods of its own.
 */
package com.tellevel.mobile.auth.api.v2

import com.tellevel.mobile.auth.login.LoginMethod
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import app.jwt.EventLogger

class CookieSessionApi(
	builder: EventLogger,
	@Suppress("UNUSED_PARAMETER") ioCoroutineDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {

	interface CookieSessionService

	val service = builder.getService(CookieSessionService::class.java, LoginMethod.CookieSession)
}
