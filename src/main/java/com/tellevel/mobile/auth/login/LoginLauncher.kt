/*
 * Provides login operations on top of a stored AuthManager session: it builds the launch intent
 * for EnterAgencyActivity, hands out auth tokens only while they are unexpired, and builds a
 * Subscriber from stored user data. Each TokenType is mapped to its LoginMethod before any token
 * call reaches the session. createAgencyIntent may write a default region into the session before
 * reading it back.
 */
package com.tellevel.mobile.auth.login

import app.login.AuthManager
import app.login.LoginHelper
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.tellevel.mobile.auth.api.v2.CookieSessionApi
import com.tellevel.mobile.auth.model.Agency
import com.tellevel.mobile.auth.model.Subscriber
import com.ixlevik.R
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import java.util.Date

class LoginLauncher(
    val context: Context,
    private val session: AuthManager,
    private val settings: LoginService,
    loginHelper: LoginHelper,
    CookieSessionApi: CookieSessionApi,
    appInstallationId: String,
    val clientAuthId: Int,
    private val bypassSso: Boolean,
) {

  private val log: Logger = LoggerFactory.getLogger("AxonSignOn")

  companion object

  interface SignOnCallback {
    /** The user has been logged out and the stored session cleared. */
    fun onLoggedOut()
  }

  enum class TokenType(val authType: LoginMethod) {
    /** Cookie based authentication */
    CookieSession(LoginMethod.CookieSession),

    /** OAuth based authentication for a citizen invite */
    OAuthCitizenInvite(LoginMethod.OAuth_CreateDirectPortal),

    /** OAuth based authentication for a device assignment */
    OAuthDeviceAssignment(LoginMethod.OAuth_DeviceAssignment),
  }

  val agency: Agency?
    get() = session.agency

  val preferences: AuthManager
    get() = session

  /**
   * Clears the stored token for the LoginMethod paired with this TokenType, e.g.
   * OAuthDeviceAssignment becomes LoginMethod.OAuth_DeviceAssignment.
   */
  fun invalidateToken(tokenType: TokenType) = session.invalidateToken(tokenType.authType)

  /**
   * The agency fields are added only when an agency was selected before, while the region, email,
   * account name and flags are always added. The sendToLogin, bypassSso and clientAuthId values
   * are passed through unchanged.
   */
  fun createAgencyIntent(authType: LoginMethod, sendToLogin: Boolean): Intent {
    val agencyId = EnterAgencyActivity.DEFAULT_ZERO
    val emailAddress: String?
    val agency = session.agency
    val bundle = Bundle()
    // fill in the fields from a previously selected agency
    if (agency != null) {
      bundle.putString("AGENCY_ID", agency.id)
      bundle.putString("AGENCY_NAME", agency.name)
      bundle.putString("AGENCY_DOMAIN", agency.domain)
    }

    bundle.putString("_APPLICATION_NAME", context.resources.getString(R.string.app_name))

    // default to the US production server when no region is stored
    if (TextUtils.isEmpty(session.getUserData("REGION_ID"))) {
      session.setRegion(
          context.getString(R.string.id_server_us_prod))
    }
    // The region is read again after the possible default, so the bundle holds whatever value is
    // now stored.
    val regionId = session.getUserData("REGION_ID")
    bundle.putString("REGION_ID", regionId)
    // The email is read while holding the session object's monitor, so this read is ordered with
    // other code that locks the same session.
    synchronized(session) { emailAddress = session.getUserData("EMAIL_ADDRESS") }
    bundle.putString("EMAIL_ADDRESS", emailAddress)

    bundle.putString("authAccount", session.username)
    bundle.putSerializable(
        "TOKEN_TYPE",
        authType)
    bundle.putBoolean("SEND_TO_LOGIN", sendToLogin)
    bundle.putBoolean("SET_IN_LANDSCAPE", false)
    bundle.putBoolean("SHOULD_BYPASS_SSO", bypassSso)
    bundle.putInt("CLIENT_AUTH_ID", clientAuthId)

    val intent = Intent(context, EnterAgencyActivity::class.java)
    intent.putExtras(bundle)
    return intent
  }

  fun buildSubscriber(): Subscriber? {
    val subscriber =
        Subscriber(
            session.getUserData("USER_GUID"),
            session.authSettings.getString(session.usernameKey, null),
            session.getUserData("FIRST_NAME"),
            session.getUserData("LAST_NAME"),
            session.getUserData("BADGE_ID"),
            session.agencyId,
            session.getUserData("AGENCY_NAME"),
            session.getUserData("KEY_AGENCY_COUNTRY"),
        )
    // A Subscriber with no stored username counts as no subscriber, so callers get null even if
    // the other fields are set.
    return if (subscriber.username == null) null else subscriber
  }

  fun getToken(tokenType: TokenType): String? {
    val expirationDate = session.getTokenExpiration(tokenType.authType)
    // A missing expiry date counts as expired. For example, a token that expired one second ago
    // yields null, and only a future expiry returns the stored token.
    return if (expirationDate == null || expirationDate.before(Date())) {
      null
    } else {
      session.getAuthToken(tokenType.authType)
    }
  }

  /**
   * This checks only that an account is present, not whether any of its tokens are still valid.
   */
  fun isSignedIn(): Boolean = session.currentAccount != null

  fun hasToken(tokenType: TokenType): Boolean = session.isTokenValid(tokenType.authType)
}
