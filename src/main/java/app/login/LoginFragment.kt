/*
 * Runs the native login form: the button stays enabled only while the username is non-blank, the
 * password non-empty and no login is running. Submitting hides the keyboard, locks the form and
 * starts the login on the shared view model's scope. newInstance stores the prefilled account name
 * and the login method in the arguments, and submit reads the method back from them. isLoading
 * lives on the fragment rather than the view, so a recreated view gets the same state again
 * through setLoading. onDestroyView drops every view reference so none outlive the view.
 */
package app.login

import android.accounts.AccountManager
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.ixlevik.R
import com.tellevel.mobile.auth.login.LoginMethod
import com.tellevel.mobile.auth.login.NativeLoginActivity
import kotlinx.coroutines.launch

/**
 * The username and password form of the native login. Submitting starts
 * NativeLoginViewModel.login; NativeLoginActivity observes the outcome and calls setLoading(false).
 */
class LoginFragment : Fragment() {
    private var usernameInput: EditText? = null
    private var passwordInput: EditText? = null
    private var loginButton: Button? = null
    private var progress: ProgressBar? = null
    private var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.login_native, container, false)
        usernameInput = view.findViewById(R.id.LoginUsernameInput)
        passwordInput = view.findViewById(R.id.LoginPasswordInput)
        loginButton = view.findViewById(R.id.LoginButton)
        progress = view.findViewById(R.id.LoginProgress)

        // Prefills only on first creation, so a restore does not replace what the user typed with
        // the account name.
        if (savedInstanceState == null) {
            usernameInput?.setText(arguments?.getString(AccountManager.KEY_ACCOUNT_NAME))
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Fires after each edit of either field, so the button follows the text as it changes.
            override fun afterTextChanged(s: Editable?) = updateLoginButton()
        }
        usernameInput?.addTextChangedListener(watcher)
        passwordInput?.addTextChangedListener(watcher)
        passwordInput?.setOnEditorActionListener { _, actionId, _ ->
            // Done submits the form like the button, when the button is enabled.
            if (actionId == EditorInfo.IME_ACTION_DONE && loginButton?.isEnabled == true) {
                submit()
                true
            } else {
                false
            }
        }
        loginButton?.setOnClickListener { submit() }
        view.findViewById<View>(R.id.LoginForgotPassword)?.setOnClickListener {
            (activity as? NativeLoginActivity)?.openForgotPasswordPage()
        }
        // The prefill above ran before the watcher was attached, so the first button state has to
        // be computed here.
        updateLoginButton()
        // Puts back a loading state left over from before the view was recreated, e.g. the spinner
        // stays visible if a login was still running.
        setLoading(isLoading)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        usernameInput = null
        passwordInput = null
        loginButton = null
        progress = null
    }

    /** The button is enabled only while both fields hold text and no login is running. */
    private fun updateLoginButton() {
        // Whitespace alone fills the password but not the username, e.g. username "  " keeps the
        // button disabled; this matches submit trimming only the username.
        val filled = !usernameInput?.text.isNullOrBlank() && !passwordInput?.text.isNullOrEmpty()
        loginButton?.isEnabled = filled && !isLoading
    }

    private fun submit() {
        // Without a NativeLoginActivity host there is no view model factory, so the tap does
        // nothing.
        val activity = activity as? NativeLoginActivity ?: return
        val username = usernameInput?.text?.toString()?.trim().orEmpty()
        val password = passwordInput?.text?.toString().orEmpty()
        // Reads back the method newInstance stored; requireArguments throws IllegalStateException
        // if the fragment has no arguments.
        val loginMethod = requireArguments().getSerializable(ARG_TOKEN_TYPE) as LoginMethod

        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(passwordInput?.windowToken, 0)
        // Disables the button before launching, so neither a second tap nor Done can start another
        // login until setLoading(false).
        setLoading(true)

        // The same view model instance the activity observes.
        val viewModel = ViewModelProvider(activity, activity.nativeLoginViewModelFactory)[NativeLoginViewModel::class.java]
        // Uses the view model's scope, not the fragment's, so the request keeps running if this
        // view is destroyed and ends only when the view model is cleared.
        viewModel.viewModelScope.launch {
            viewModel.login(username, password, loginMethod)
        }
    }

    /** Shows the spinner and locks the form while a login runs. */
    fun setLoading(loading: Boolean) {
        isLoading = loading
        progress?.visibility = if (loading) View.VISIBLE else View.GONE
        usernameInput?.isEnabled = !loading
        passwordInput?.isEnabled = !loading
        // The button depends on isLoading as well as on the fields, so it is recomputed after each
        // change of state.
        updateLoginButton()
    }

    companion object {
        private const val ARG_AGENCY_DOMAIN = "AGENCY_DOMAIN"
        private const val ARG_CLIENT_AUTH_ID = "CLIENT_AUTH_ID"
        private const val ARG_TOKEN_TYPE = "TOKEN_TYPE"

        @JvmStatic
        fun newInstance(authAccount: String?, agencyDomain: String?, clientAuthId: Int, loginMethod: LoginMethod?): LoginFragment {
            val fragment = LoginFragment()
            fragment.arguments = Bundle().apply {
                putString(AccountManager.KEY_ACCOUNT_NAME, authAccount)
                putString(ARG_AGENCY_DOMAIN, agencyDomain)
                putInt(ARG_CLIENT_AUTH_ID, clientAuthId)
                // LoginMethod goes in as a Serializable; submit reads it back with getSerializable
                // and a cast.
                putSerializable(ARG_TOKEN_TYPE, loginMethod)
            }
            return fragment
        }
    }
}
