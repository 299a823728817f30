/*
 * Keeps the signed-in user's identity, agency, region and tokens in two stores: the Android
 * AccountManager entry held in currentAccount, and the authSettings preferences. Reads use the
 * account's user data whenever currentAccount is set and fall back to preferences otherwise, while
 * most setters write to both, so the preferences mirror the account. On construction the stored
 * username is matched to an existing account, and importAccount copies that account's agency and
 * region values into the mirror. Tokens are AccountManager auth tokens keyed by LoginMethod, with
 * their expiry kept as account user data; clearSession clears user fields, invalidates every token
 * type and removes the account.
 */
package app.login

import app.auth.net.EvidenceAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountManager
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.VisibleForTesting
import auth.AuthToken
import com.tellevel.mobile.auth.api.v2.Iso8601Date
import com.tellevel.mobile.auth.login.LoginMethod
import com.tellevel.mobile.auth.model.Agency
import com.tellevel.mobile.auth.model.ServerRegionManager
import com.tellevel.mobile.auth.model.Subscriber
import com.ixlevik.R
import dates.DateFormats
import org.slf4j.LoggerFactory
import app.log.redaction.UrlSanitizer
import java.net.URI
import java.net.URISyntaxException
import java.text.ParseException
import java.util.Date
import java.util.Locale

/**
 * Service for persisting authentication states.
 */
class AuthManager(
    context: Context,
    val authSettings: SharedPreferences
) {
    private val logger = LoggerFactory.getLogger("AuthManager")

    private val context: Context
    private val serverRegionManager: ServerRegionManager
    private val accountManager: AccountManager
    val usernameKey: String
    private val agencyFederatedKey: String
    private val admSsoBypassKey: String
    private val regionUiTrackingKey: String
    /**
     * Filled lazily by the agency getter and replaced by setAgency; these are the only places in
     * this class that assign it.
     */
    private var cachedAgency: Agency? = null
    /**
     * Set by addOrUpdateAccount and importAccount, and cleared by clearSession or a failed import;
     * while it is null, every getter here reads authSettings instead of AccountManager.
     */
    var currentAccount: Account? = null
        private set
    private var cachedAccountType: String? = null

    init {
        this.context = context.applicationContext
        this.serverRegionManager = ServerRegionManager.getInstance(this.context)
        this.accountManager = AccountManager.get(context)

        // The preference keys come from string resources and must be assigned before the restore
        // step below, because the username getter reads usernameKey.
        val st = this.context.resources
        usernameKey = st.getString(R.string.pref_key_username)
        agencyFederatedKey = st.getString(R.string.pref_key_agency_federated)
        admSsoBypassKey = st.getString(R.string.pref_key_adm_sso_bypass)
        regionUiTrackingKey = st.getString(R.string.pref_key_region_ui_tracking)

        // At this point currentAccount is still null, so username comes from authSettings; an
        // empty or absent name, or no account with that name, leaves currentAccount null.
        username?.takeUnless { it.isEmpty() }?.let { uname ->
            getAccountByName(uname)?.let { importAccount(it) }
        }
    }

    /**
     * Creates the account when none matches the name, copies only the listed bundle keys into its
     * user data, then imports it so that the preferences and currentAccount follow.
     */
    fun addOrUpdateAccount(username: String?, data: Bundle): Account? {
        logger.debug("addOrUpdateAccount()")
        var account = getAccountByName(username)
        val properties = setOf<String?>(
            "AGENCY_ID", "AGENCY_DOMAIN", "AGENCY_NAME", "AGENCY_FEDERATED", "ADM_SSO_BYPASS",
            "KEY_REGION_UI_TRACKING", "USER_GUID", "BADGE_ID",
            "FIRST_NAME", "LAST_NAME", "EMAIL_ADDRESS", "AgencyFieldIdRegex", "SSO_AUTHENTICATOR_VERSION"
        )
        if (account == null) {
            // A null username or an unresolved account type throws NullPointerException here.
            account = Account(username!!, accountType!!)
            // The account is added with no password and no user data; the user data comes from the
            // loop below.
            val success = accountManager.addAccountExplicitly(account, null, null)
            if (!success) {
                logger.warn("failed to add account that was not found")
                // Nothing from the bundle is stored when the add fails.
                return null
            }
            currentAccount = account
        }
        for (key in data.keySet()) {
            if (properties.contains(key)) {
                // Null bundle values are skipped and the others are stored as strings, so a
                // Boolean true becomes "true", which the agency getter reads back with toBoolean.
                val value = data[key] ?: continue
                accountManager.setUserData(account, key, value.toString())
            }
        }
        // A failed import sets currentAccount to null, yet the account is still returned to the
        // caller.
        if (importAccount(account)) {
            currentAccount = account
        }
        return account
    }

    /**
     * Fields are cleared through setUserData while currentAccount is still set, so both stores are
     * wiped before the account is removed at the end.
     */
    fun clearSession() {
        setUsername(null)
        setUserData("FIRST_NAME", null)
        setUserData("LAST_NAME", null)
        setUserData("USER_GUID", null)
        setUserData("BADGE_ID", null)
        // AUTH_TOKEN_KEY_NAME holds the name of another preference key, and that other key is what
        // gets removed.
        val tokenKey = authSettings.getString("AUTH_TOKEN_KEY_NAME", null)
        when {
            tokenKey != null -> authSettings.edit().remove(tokenKey).apply()
        }

        // Must run before the account is removed, because invalidateToken peeks each token through
        // currentAccount.
        for (tokenType in LoginMethod.values()) {
            invalidateToken(tokenType)
        }
        // currentAccount is cleared immediately afterwards, so later calls fall back to
        // authSettings.
        currentAccount?.let { accountManager.removeAccount(it, null, null) }
        currentAccount = null
    }

    /**
     * Scans the accounts of accountType for an exact name match; a null name matches none.
     */
    fun getAccountByName(username: String?): Account? =
        accountManager.getAccountsByType(accountType).firstOrNull { it.name == username }

    /**
     * Shares the static EvidenceAccountAuthenticator.accountType, filling it from resources when
     * it is unset, so this class and the authenticator use the same type string.
     */
    val accountType: String?
        get() {
            if (cachedAccountType == null) {
                val resources = context.resources
                if (EvidenceAccountAuthenticator.accountType == null) {
                    EvidenceAccountAuthenticator.accountType =
                        resources.getString(R.string.evidence_dot_com_account_type)
                }
                cachedAccountType = EvidenceAccountAuthenticator.accountType
            }
            return cachedAccountType
        }
    /**
     * The current account's name takes precedence over the stored preference.
     */
    val username: String?
        get() = currentAccount?.name ?: authSettings.getString(usernameKey, null)

    /**
     * Builds the Agency only when name, domain and id are all present; otherwise it returns null
     * and tries again on the next call.
     */
    val agency: Agency?
        get() {
            if (cachedAgency == null) {
                val name = getUserData("AGENCY_NAME")
                val domain = agencyDomain
                val id = agencyId
                if (name != null && domain != null && id != null) {
                    // String?.toBoolean reads a missing account value as false, so the preference
                    // fallback applies only when there is no currentAccount.
                    val federated = currentAccount?.let {
                        accountManager.getUserData(it, "AGENCY_FEDERATED")
                            .toBoolean()
                    } ?: authSettings.getBoolean(agencyFederatedKey, false)

                    val admSsoBypass = (currentAccount?.let {
                        accountManager.getUserData(it, "ADM_SSO_BYPASS")
                            .toBoolean()
                    }) ?: authSettings.getBoolean(admSsoBypassKey, false)

                    cachedAgency = Agency(id, name, domain, federated, admSsoBypass)
                }
            }
            return cachedAgency
        }

    /**
     * Lowercased with Locale.ROOT so that, for example, "Metro" is read as "metro" whatever the
     * device locale.
     */
    val agencyDomain: String?
        get() = getUserData("AGENCY_DOMAIN")?.lowercase(Locale.ROOT)

    val agencyId: String?
        get() = getUserData("AGENCY_ID")

    /**
     * Returns a date only when there is both a current account and a token; a missing or
     * unparsable expiry yields null.
     */
    fun getTokenExpiration(tokenType: LoginMethod): Date? {
        var date: Date? = null
        val token: String? = getAuthToken(tokenType)
        if (currentAccount != null && token != null) {
            // The key is the LoginMethod name with "AUTH_EXPIRATION" appended, the same key that
            // saveAuthToken writes.
            val dateString = accountManager
                .getUserData(currentAccount, tokenType.name + "AUTH_EXPIRATION")
            if (dateString != null) {
                try {
                    date = DateFormats.ISO8601.parse(dateString)
                } catch (e: ParseException) {
                    logger.error("failed to parse date $dateString", e)
                }
            }
        }
        return date
    }

    /**
     * peekAuthToken returns the cached token without prompting; with no account, the token is read
     * from the preference "TOKEN_TYPE" plus the method name.
     */
    fun getAuthToken(authType: LoginMethod): String? {
        val account = currentAccount
        return if (account != null) accountManager.peekAuthToken(account, authType.name)
        else authSettings.getString("TOKEN_TYPE" + authType.name, null)
    }

    fun getUserData(key: String): String? {
        val account = currentAccount
        return if (account != null) accountManager.getUserData(account, key) else authSettings.getString(key, null)
    }

    /**
     * As in agency, a missing account value reads as false rather than falling back to
     * preferences.
     */
    val isRegionUiTrackingEnabled: Boolean
        get() =
            currentAccount?.let {
                accountManager.getUserData(it, "KEY_REGION_UI_TRACKING").toBoolean()
            } ?: authSettings.getBoolean(regionUiTrackingKey, false)

    /**
     * Requires a non-empty token and an expiry later than now; a missing expiry counts as expired,
     * so a token held only in preferences, with no current account, is never valid.
     */
    fun isTokenValid(tokenType: LoginMethod): Boolean {
        val token = getAuthToken(tokenType)
        val expiration = getTokenExpiration(tokenType)
        val expired = expiration == null || expiration.before(Date())
        return !TextUtils.isEmpty(token) && !expired
    }

    /**
     * Invalidates the account's cached token of this type, then drops the preference copy.
     */
    fun invalidateToken(tokenType: LoginMethod) {
        when {
            currentAccount != null -> {
                currentAccount?.let {
                    val token = accountManager.peekAuthToken(it, tokenType.name)
                    when {
                        token != null -> {
                            logger.debug("invalidating auth token type {}", tokenType)
                            accountManager.invalidateAuthToken(accountType, token)
                        }
                        else -> logger.debug("invalidating token type {} but none found", tokenType)
                    }
                }
            }
            else -> logger.debug("no account to invalidate token for, token type: {}", tokenType)
        }
        // The preference token and AUTH_TOKEN_KEY_NAME are removed only when the preference token
        // key exists.
        val key = "TOKEN_TYPE" + tokenType.name
        when {
            authSettings.contains(key) ->
                authSettings.edit().remove(key).remove("AUTH_TOKEN_KEY_NAME").apply()
        }
    }

    /**
     * Logs only a masked guid, then chains the writes; the username goes to preferences only,
     * while the other fields go to the account when one is set and always to preferences.
     */
    fun saveSubscriber(subscriber: Subscriber): AuthManager {
        logger.debug("saveSubscriber({})", UrlSanitizer.maskToken(subscriber.guid))

        return setUserData("FIRST_NAME", subscriber.firstName)
            .setUsername(subscriber.username)
            .setUserData("LAST_NAME", subscriber.lastName)
            .setUserData("USER_GUID", subscriber.guid)
            .setUserData("BADGE_ID", subscriber.badgeId)
            .setUserData("AGENCY_ID", subscriber.partnerId)
            .setUserData("AGENCY_NAME", subscriber.partnerName)
            .setUserData("KEY_AGENCY_COUNTRY", subscriber.partnerCountry)
    }

    /**
     * Returns false without writing anything when newAgency equals the current agency.
     */
    @Throws(URISyntaxException::class)
    fun setAgency(newAgency: Agency): Boolean {
        when {
            newAgency != agency -> {
                // clearSession removes the account and nulls currentAccount, so on this path the
                // writes that follow land only in authSettings and the currentAccount blocks below
                // are skipped.
                clearSession()
                // Can throw URISyntaxException after the session has already been cleared, leaving
                // the agency fields unwritten.
                setSubdomain(newAgency.domain)
                setUserData("AGENCY_NAME", newAgency.name)
                setUserData("AGENCY_ID", newAgency.id)
                val federated = newAgency.isFederated
                currentAccount?.let {
                    accountManager.setUserData(
                        it,
                        "AGENCY_FEDERATED",
                        federated.toString()
                    )
                }
                authSettings.edit().putBoolean(agencyFederatedKey, federated).apply()
                val admSsoBypass = newAgency.isAdmSsoBypass
                currentAccount?.let {
                    accountManager.setUserData(
                        it,
                        "ADM_SSO_BYPASS",
                        admSsoBypass.toString()
                    )
                }
                authSettings.edit().putBoolean(admSsoBypassKey, admSsoBypass).apply()
                cachedAgency = newAgency
                return true
            }
        }
        return false
    }

    /**
     * Rejects a subdomain that cannot form a URI before anything is stored; a null subdomain skips
     * the check and clears the stored domain.
     */
    @Throws(URISyntaxException::class)
    fun setSubdomain(subdomain: String?): AuthManager {
        val sub = subdomain?.lowercase(Locale.ROOT)
        subdomain?.let {
            URI("https://" + subdomain)
        } // Validate the subdomain will allow URI to be constructed
        logger.debug("set subdomain")
        return setUserData("AGENCY_DOMAIN", sub)
    }

    /**
     * Writes to the account when one is set and always to preferences; a null value removes the
     * preference key.
     */
    fun setUserData(key: String, value: String?): AuthManager {
        currentAccount?.let { accountManager.setUserData(it, key, value) }
        authSettings.edit().putString(key, value).apply()
        return this
    }

    /**
     * Synchronized on this instance; only the preference is written, never the account name.
     */
    @Synchronized
    fun setUsername(username: String?): AuthManager {
        authSettings.edit().putString(usernameKey, username).apply()
        return this
    }

    fun setRegionUiTracking(enabled: Boolean) {
        currentAccount?.let {
            accountManager.setUserData(
                it,
                "KEY_REGION_UI_TRACKING",
                enabled.toString()
            )
        }
        authSettings.edit().putBoolean(regionUiTrackingKey, enabled).apply()
    }

    /**
     * Throws IllegalArgumentException for an id that serverRegionManager does not know, before
     * anything is stored.
     */
    fun setRegion(regionId: String): AuthManager {
        val region = serverRegionManager.getServerRegionFromId(regionId)
        when {
            region == null -> throw IllegalArgumentException("No region with name $regionId found")
        }
        setUserData("REGION_ID", regionId)
        return this
    }

    /**
     * Throws IllegalStateException when there is no current account.
     */
    fun saveAuthToken(token: AuthToken) {
        val account = currentAccount ?: throw IllegalStateException("Account must be set before saving token")
        logger.debug("set auth token")
        // The token type here is loginMethod.toString(), while getAuthToken and invalidateToken
        // look tokens up by loginMethod.name, so these two strings must agree.
        accountManager.setAuthToken(account, token.loginMethod.toString(), token.accessToken)
        // Stored as an ISO 8601 string, which getTokenExpiration parses back with
        // DateFormats.ISO8601.
        val expirationDate = Iso8601Date(token.expires).toString()
        accountManager.setUserData(
            account,
            token.loginMethod.name + "AUTH_EXPIRATION", expirationDate
        )
    }

    /**
     * Attempts to read account information, consuming security and subdomain errors
     * @return true if successful
     */
    @VisibleForTesting
    fun importAccount(account: Account): Boolean {
        try {
            // The preference username is written first, even when the import later fails.
            setUsername(account.name)
            val name = accountManager.getUserData(account, "AGENCY_NAME")
            val id = accountManager.getUserData(account, "AGENCY_ID")
            val subdomain = accountManager.getUserData(account, "AGENCY_DOMAIN")
            val region = accountManager.getUserData(account, "REGION_ID")
            val regionUiTracking = accountManager.getUserData(account, "KEY_REGION_UI_TRACKING").toBoolean()
            // Set before the setters below so that they write to this account as well as to
            // preferences.
            currentAccount = account
            // Agency values are copied only when name and id are both present, or when a subdomain
            // is; an account with only a name, for example, skips the copy and still returns true.
            if ((name != null && id != null) || subdomain != null) {
                // A missing region defaults to "US"; an unknown stored id makes setRegion throw
                // IllegalArgumentException, which this method does not catch.
                setRegion(region ?: "US")
                setUserData("AGENCY_ID", id)
                setUserData("AGENCY_NAME", name)
                setRegionUiTracking(regionUiTracking)
                try {
                    // A null subdomain passes; one that fails URI parsing removes the account and
                    // reports failure, after the region and agency name have already been written.
                    setSubdomain(subdomain)
                } catch (e: URISyntaxException) {
                    logger.warn(e.message, e)
                    accountManager.removeAccount(currentAccount, null, null)
                    currentAccount = null
                    return false
                }
            }
            return true
        } catch (se: SecurityException) {
            logger.error("Exception trying to update/import account", se)
        }
        currentAccount = null
        return false
    }
}
