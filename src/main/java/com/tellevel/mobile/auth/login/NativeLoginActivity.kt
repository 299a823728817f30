/*
 * Hosts the native login screen, which shows a LoginFragment built from intent extras such as the
 * account name, agency domain, client auth id and token type. On the first create it adds the
 * fragment and tracks the screen; on recreation it picks up the restored fragment and reloads the
 * subscriber and session cookies from the saved state. A view model's login-success and error
 * streams are observed for the activity's lifetime. Back, from the system or the toolbar, sets a
 * cancelled result and finishes with a close transition.
 */
package com.tellevel.mobile.auth.login

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProvider

import com.tellevel.mobile.auth.api.v2.AxonSessionCookies
import com.tellevel.mobile.auth.model.Subscriber
import com.ixlevik.R

import dagger.android.AndroidInjection
import dagger.android.AndroidInjector
import dagger.android.DispatchingAndroidInjector
import dagger.android.HasAndroidInjector

import anim.ActivityTransitions

import java.net.URI
import java.net.URISyntaxException

import javax.inject.Inject

import analytics.Analytics

import app.ui.AlertDialogFragment
import app.ui.NavBar
import app.ui.UiUtils

import app.camera.FlashStateObserver
import app.camera.ResultCallback

import app.activity.ToolbarActivity

import app.login.LoginFragment
import app.login.NativeLoginViewModel
import app.login.NativeLoginViewModelFactory

class NativeLoginActivity : ToolbarActivity(), HasAndroidInjector {
    /**
     * Kept across recreation under ARGUMENT_SUBSCRIBER by onSaveInstanceState and restored in
     * onCreate.
     */
    private var subscriber: Subscriber? = null
    @JvmField
    var loginFragment: LoginFragment? = null
    private var authorizationType: LoginMethod? = null

    @Inject
    lateinit var clientConfig: LoginService

    @Inject
    lateinit var dispatchingAndroidInjector: DispatchingAndroidInjector<Any>

    @Inject
    lateinit var nativeLoginViewModelFactory: NativeLoginViewModelFactory

    /**
     * Restored from and saved under the "cookies" key alongside subscriber.
     */
    private var axonSessionCookies: AxonSessionCookies? = null

    private lateinit var nativeLoginViewModel: NativeLoginViewModel

    /**
     * Read from the AGENCY_DOMAIN extra and used as the host of the forgot-password URL.
     */
    private var agencyDomain: String? = null

    private val log = org.slf4j.LoggerFactory.getLogger("NativeLoginActivity")

    @Inject
    lateinit var analyticsApi : Analytics

    private val toolbarClickListener = object : NavBar.NavBarClickListener {
        override fun onNavItemClick(view: View, position: Int) {}

        // Only the item at position 1 reacts, routing to onBackPressed so the toolbar back matches
        // the system back.
        override fun onNavItemPress(view: View, position: Int) {
            if (position == 1) { // Only back button is handled
                onBackPressed()
            }
        }
    }

    override fun androidInjector(): AndroidInjector<Any> {
        return dispatchingAndroidInjector
    }

    /**
     * Applies the close animation after finishing, so every exit path gets the same transition.
     */
    override fun finish() {
        super.finish()
        val transitions = ActivityTransitions.forClose()
        overridePendingTransition(transitions.enterAnim, transitions.exitAnim)
    }

    @Throws(URISyntaxException::class)
    fun openForgotPasswordPage() {
        val uri = URI("https://$agencyDomain/index.aspx?class=UIX&proc=ForgotPassword")
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()))
        startActivity(intent)
    }

    fun showErrorDialog(errorTitle: String, errorMessage: String) {
        val errorDialogFragment = AlertDialogFragment.newInstance(errorTitle, errorMessage)

        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()

        fragmentTransaction.add(errorDialogFragment, "dialog")
        // Committing with state loss lets the dialog be shown even after state was saved, but the
        // dialog may then be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Reports RESULT_CODE_CANCELLED to the caller after hiding the keyboard.
     */
    override fun onBackPressed() {
        log.info("loginCancel")
        UiUtils.hideKeyboard(this, this.currentFocus)
        setResult(RESULT_CODE_CANCELLED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so injected fields exist when restored fragments
        // attach.
        AndroidInjection.inject(this)
        val transitions = ActivityTransitions.forOpen()
        overridePendingTransition(transitions.enterAnim, transitions.exitAnim)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.login_activity_root)

        nativeLoginViewModel = ViewModelProvider(this, nativeLoginViewModelFactory)[NativeLoginViewModel::class.java]
        nativeLoginViewModel.loginSuccess.observe(this, FlashStateObserver(this))
        nativeLoginViewModel.errorMessage.observe(this, ResultCallback(this))

        log.info("onCreate")

        val authAccount = intent.getStringExtra(EXTRA_AUTHENTICATOR)
        agencyDomain = intent.getStringExtra(NativeLoginActivity.AGENCY_DOMAIN)
        intent.getStringExtra(PARAM_REGION_ID)
        val accountAuthenticatorResponse: AccountAuthenticatorResponse? = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        // The TOKEN_TYPE extra must hold a LoginMethod, or the cast throws.
        authorizationType = intent.getSerializableExtra("TOKEN_TYPE") as LoginMethod
        val clientAuthId = intent.getIntExtra(
            "CLIENT_AUTH_ID",
            -1
        )

        // A missing CLIENT_AUTH_ID falls back to -1, so the activity refuses to start without a
        // valid non-negative id.
        if (clientAuthId < 0) {
            throw IllegalArgumentException("Unknown auth client $clientAuthId")
        }

        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARGUMENT_SUBSCRIBER)) {
                subscriber = savedInstanceState.getParcelable(ARGUMENT_SUBSCRIBER)
            }
            if (savedInstanceState.containsKey("cookies")) {
                axonSessionCookies = savedInstanceState.getParcelable("cookies")
            }
        }
        // Tells the account manager caller that the request continues in this UI.
        accountAuthenticatorResponse?.onRequestContinued()

        // Only a fresh start adds the fragment; on recreation the fragment manager already
        // restores it, and adding again would stack a duplicate.
        if (savedInstanceState == null) {
            val addAccountFragment = LoginFragment.newInstance(authAccount, agencyDomain, clientAuthId, authorizationType)
            loginFragment = addAccountFragment

            val fragmentManager = supportFragmentManager
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.add(R.id.FragmentContainer, loginFragment!!)
            fragmentTransaction.commit()

            analyticsApi.trackScreen("Login")

            // Force the login screen to be in landscape when requested.
            if (intent.getBooleanExtra(SET_IN_LANDSCAPE, false)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        } else {
            val fragmentById = supportFragmentManager.findFragmentById(R.id.FragmentContainer)
            if (fragmentById is LoginFragment) {
                loginFragment = fragmentById
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        log.info("onDestroy()")
    }

    /**
     * Moves focus to the view after the clicked label within the same parent; for a label at index
     * 0 the child at index 1 gets focus, and a label that is the last child changes nothing.
     */
    fun onFormLabelClick(view: View) {
        if (view.parent !is ViewGroup) {
            throw IllegalArgumentException("$view is not within a ViewGroup, cannot have siblings")
        }
        val parent = view.parent as ViewGroup
        var siblingToFocus: View? = null
        for (i in 0 until parent.childCount) {
            if (parent.getChildAt(i) == view && i < parent.childCount - 1) {
                siblingToFocus = parent.getChildAt(i + 1)
                break
            }
        }
        siblingToFocus?.requestFocus()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Runs after super.onPostCreate so the toolbar helper is set up before the listener, title
        // and back icon are applied.
        toolbarHelper.apply() {
            this.clickListener = toolbarClickListener
            setTitleRes(R.string.login_screen_title)
            setLeftIconRes(R.drawable.ic_back)
        }
    }

    /**
     * Writes only non-null values under the same keys onCreate checks with containsKey.
     */
    override fun onSaveInstanceState(state: Bundle) {
        if (subscriber != null) {
            state.putParcelable(ARGUMENT_SUBSCRIBER, subscriber)
        }
        if (axonSessionCookies != null) {
            state.putParcelable("cookies", axonSessionCookies)
        }
        super.onSaveInstanceState(state)
    }

    companion object NativeLoginCompanion {

        const val AGENCY_DOMAIN = "AGENCY_DOMAIN"

        const val RESULT_CODE_CANCELLED = Activity.RESULT_CANCELED

        const val SET_IN_LANDSCAPE = "SET_IN_LANDSCAPE"

        const val ARGUMENT_SUBSCRIBER = "arg_subscriber"

        const val EXTRA_AUTHENTICATOR = "authAccount"
        const val PARAM_REGION_ID = "REGION_ID"

        /**
         * FederatedLoginCompletionActivity writes the completion token and its expiry in
         * milliseconds under these keys.
         */
        const val EXTRA_INTENT_URL_COMPLETION_TOKEN = "EXTRA_INTENT_URL_COMPLETION_TOKEN"
        const val EXTRA_INTENT_URL_COMPLETION_TOKEN_EXPIRY = "EXTRA_INTENT_URL_COMPLETION_TOKEN_EXPIRY"
    }
}
