/*
 * Lets the user type an agency subdomain, checks it, and asks the view model to look the agency
 * up. The login then continues either in a browser custom tab, for federated agencies, or in
 * NativeLoginActivity. Results come back through the LiveData observers registered at the end of
 * onCreate, through onActivityResult for activities started for a result, and through onNewIntent
 * when a completion token arrives. isLoading and setBusy lock the input and the button while a
 * lookup or token fetch runs. Successful and failed logins end in finishWithSuccess or
 * finishWithFailure, which set the result, broadcast the outcome and close with the closing
 * transition.
 */
package com.tellevel.mobile.auth.login;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.lifecycle.ViewModelProvider;

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.model.Agency;
import com.tellevel.mobile.auth.model.Subscriber;
import com.tellevel.mobile.sdk.ui_components.ProgressButton;
import com.ixlevik.R;

import dagger.android.AndroidInjection;

import anim.ActivityTransitions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.activity.ToolbarActivity;
import app.auth.net.BasicCookieJar;
import app.camera.ListenerDispatcher;
import app.camera.MultiStateObserver;
import app.camera.ObserverDispatcher;
import app.login.AuthManager;
import app.login.AuthTokenImpl;
import app.login.EnterAgencyViewModel;
import app.login.LoginViewModelFactory;
import app.log.redaction.UrlSanitizer;
import app.ui.NavBar;
import app.ui.UiUtils;

import validation.SubdomainValidator;

import java.util.Date;
import java.util.Locale;

import javax.inject.Inject;

import okhttp3.CookieJar;

/**
 * Screen that prompts the user for their agency subdomain.
 * Once the agency is found, the login continues in a custom tab or in the NativeLoginActivity.
 */
public class EnterAgencyActivity extends ToolbarActivity implements TextWatcher, View.OnClickListener, NavBar.NavBarClickListener, View.OnLongClickListener {

    public final Logger log = LoggerFactory.getLogger("EnterAgencyActivity");

    public static final int DEFAULT_ZERO = 0;
    /**
     * True while a lookup or token fetch is running. setBusy changes the views only when this flag
     * actually flips.
     */
    public boolean isLoading;

    public EditText agencyInput;
    public TextView statusLabel;
    public ProgressButton continueButton;
    /**
     * The subdomain without the fixed domain suffix. It is restored from saved state or the cached
     * domain, replaced when a lookup starts, and saved on rotation.
     */
    public String agencySubdomain;
    /**
     * Read from the SHOULD_BYPASS_SSO extra. It is combined with the agency's isAdmSsoBypass flag
     * to choose native login over the custom tab.
     */
    public boolean shouldBypassSso;
    /**
     * The login method from the TOKEN_TYPE extra. AGENCY_ONLY stops after the lookup,
     * CookieSession skips saving a separate token, and the value is returned in the success
     * result.
     */
    public LoginMethod tokenType;
    /**
     * Forwarded both to NativeLoginActivity and to the federated login URL as auth_client.
     */
    public int clientAuthId;
    public View domainSuffixView;
    /**
     * The last label animation started, kept so that onPause can cancel it.
     */
    public ViewPropertyAnimatorCompat activeAnimator;

    @Inject public LoginViewModelFactory viewModelFactory;
    public EnterAgencyViewModel viewModel;

    @Inject public AuthManager sessionManager;
    /**
     * When this is a BasicCookieJar, it reloads its cookies from the auth manager after an account
     * is saved.
     */
    @Inject public CookieJar authenticator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The opening transition and injection both run before super.onCreate, so viewModelFactory
        // and sessionManager are set before anything below uses them.
        ActivityTransitions animation = ActivityTransitions.forOpen();
        overridePendingTransition(animation.enterAnim, animation.exitAnim);
        AndroidInjection.inject(this);
        super.onCreate(savedInstanceState);
        log.trace("EnterAgencyActivity::onCreate()");
        setContentView(R.layout.enter_agency);
        // The view model is scoped to this activity, so it survives rotation, and its LiveData
        // delivers the latest value to the observers registered again below.
        viewModel = new ViewModelProvider(this, viewModelFactory).get(EnterAgencyViewModel.class);
        toolbarHelper.clickListener = this;
        toolbarHelper.setLeftIconRes(R.drawable.ic_close);
        statusLabel = (TextView)findViewById(R.id.SignInlabel);
        statusLabel.setOnLongClickListener(this);
        continueButton = (ProgressButton)findViewById(R.id.AgencyContinueButton);
        continueButton.setOnClickListener(this);
        domainSuffixView = findViewById(R.id.AgencyDomainSuffix);
        domainSuffixView.setOnClickListener(this);
        agencyInput = ((EditText)findViewById(R.id.AgencyInput));
        agencyInput.addTextChangedListener(this);
        // Pressing Done hides the keyboard and acts like a tap on the continue button. Other
        // editor actions return false so the default handling still runs.
        agencyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);    
                    onClick(continueButton);
                    return true;
                }
                return false;
            }
        });

        shouldBypassSso = getIntent().getBooleanExtra("SHOULD_BYPASS_SSO", false);

        // A missing extras bundle is replaced with an empty one, so the lookups below return their
        // defaults instead of failing.
        Bundle myArgs = getIntent().getExtras();
        if (myArgs == null) {
            myArgs = new Bundle();
        }
        // Landscape is forced only on first creation, so a configuration change does not request
        // it again.
        if ((savedInstanceState == null) && myArgs.getBoolean("SET_IN_LANDSCAPE", false))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        String cachedAgencyDomain = (myArgs != null) ? myArgs.getString("AGENCY_DOMAIN") : null;
        // Saved state takes priority over the cached domain. For example, "acme.ixlevik.com"
        // becomes "acme", and a domain with any other suffix leaves the field empty.
        if (savedInstanceState != null) {
            // restore config change data from before rotation
            if (savedInstanceState.containsKey("AGENCY_SUBDOMAIN")) {
                agencySubdomain = savedInstanceState.getString("AGENCY_SUBDOMAIN");
            }
        } else if (cachedAgencyDomain != null) {
            // substring domain name to get sub domain field
            agencySubdomain = cachedAgencyDomain.endsWith(".ixlevik.com") ? cachedAgencyDomain.substring(0, cachedAgencyDomain.lastIndexOf(".ixlevik.com")) : null;
        }
        @SuppressWarnings("unused") String cachedEmail = myArgs.getString("authAccount");     // might be null

        clientAuthId = myArgs.getInt("CLIENT_AUTH_ID");
        // getInt returns 0 when CLIENT_AUTH_ID is absent, so only an explicitly negative id
        // throws.
        if (clientAuthId < 0) {
            throw new IllegalArgumentException("Unknown auth client " + clientAuthId);
        }
        // Null when the extra is absent. A null method makes onActivityResult log missing fields
        // and skip saving the account.
        tokenType = (LoginMethod) myArgs.getSerializable("TOKEN_TYPE");

        if (agencySubdomain != null) {
            // Setting the text fires afterTextChanged, which strips any scheme and updates the
            // button.
            agencyInput.setText(agencySubdomain);
        }
        // Called here as well so that the button is disabled when nothing was prefilled.
        updateContinueButton();

        if (tokenType == LoginMethod.AGENCY_ONLY) {
            toolbarHelper.setTitleRes(R.string.agency_lookup);
        } else {
            toolbarHelper.setTitleRes(R.string.login_title);
        }

        isLoading = false;

        // On first creation with SEND_TO_LOGIN and a non-empty subdomain, the agency stored in the
        // auth manager is reused and the network lookup is skipped. If either is missing, the
        // cause is only logged and the user continues by hand.
        if (savedInstanceState == null && myArgs.getBoolean("SEND_TO_LOGIN", false)) {
            if (TextUtils.isEmpty(agencySubdomain)) {
                log.info("missing agency domain, cannot skip to login");
            } else {
                Agency toResume = sessionManager.getAgency();
                if (null != toResume) {
                    onAgencyFound(toResume);
                } else {
                    log.info("missing agency, cannot skip to login");
                }
            }
        }
        // Registered after the optional skip to login. The agency, error and logged-in streams are
        // each handed to a dispatcher that wraps this activity.
        viewModel.getAgency().observe(this, new MultiStateObserver(this));
        viewModel.getError().observe(this, new ListenerDispatcher(this));
        viewModel.getLoggedIn().observe(this, new ObserverDispatcher(this));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);                        
        log.debug("onActivityResult({}, {}, {})", requestCode, resultCode, data);
        // Request code 2 carries a finished login in the returned intent: subscriber, token,
        // expiry, agency domain and session cookies.
        if (requestCode == 2) {
            String email = null;
            if (data != null && data.getExtras() != null && data.getExtras().containsKey("EMAIL_ADDRESS")) {
                email = data.getStringExtra("EMAIL_ADDRESS");
            }

            // A non-OK result, or OK without data, finishes with failure.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Subscriber subscriber = data.getParcelableExtra("SUBSCRIBER");
                String username = subscriber.username;
                String guid = subscriber.guid;
                String token = data.getStringExtra("authtoken");
                Date expires = (Date)data.getSerializableExtra("AUTH_EXPIRATION");
                String agencyDomain = data.getStringExtra("AGENCY_DOMAIN");

                AxonSessionCookies cookies = data.getParcelableExtra("COOKIE");
                // When no domain was returned, it is rebuilt from the typed subdomain, for example
                // "acme" becomes "acme.ixlevik.com", and written back into the result intent.
                if (agencyDomain == null || agencyDomain.trim().isEmpty()) {
                    if (agencySubdomain != null && !agencySubdomain.trim().isEmpty()) {
                        agencyDomain = agencySubdomain + ".ixlevik.com";

                        data.putExtra("AGENCY_DOMAIN", agencyDomain);
                    }
                }

                // Username, token, login method and guid must all be present. Otherwise the result
                // is only logged and the activity stays open, with its input re-enabled below.
                if (username == null || token == null || tokenType == null || guid == null) {
                    log.info("missing field, username: " + (TextUtils.isEmpty(username) ? username : "***")
                            + ", authToken: " + (TextUtils.isEmpty(token) ? token : "***")
                            + ", tokenType: " + tokenType
                            + ", userGuid: " + UrlSanitizer.maskToken(guid));
                } else {
                    // These extras are added before getExtras so that they become part of the
                    // bundle stored with the account.
                    data.putExtra("SSO_AUTHENTICATOR_VERSION", String.valueOf(1));
                    data.putExtra("KEY_REGION_UI_TRACKING", sessionManager.isRegionUiTrackingEnabled());
                    Bundle accountData = data.getExtras();

                    Account account = sessionManager.addOrUpdateAccount(username, accountData);
                    // A null account means it could not be created or updated, and then nothing
                    // else is saved and the activity does not finish.
                    if (account == null) {
                        log.info("Could not create/update account");
                    } else {
                        // Update preferences
                        sessionManager.saveSubscriber(subscriber);
                        // Cookies are saved for every method. A separate token with its expiry is
                        // saved only when the method is not CookieSession.
                        sessionManager.saveAuthToken(cookies);
                        if (tokenType != LoginMethod.CookieSession) {
                            sessionManager.saveAuthToken(new AuthTokenImpl(tokenType, token, expires));
                        }

                        sessionManager.importAccount(account);

                        // Reloads the cookie jar from the auth manager so that later requests send
                        // the new session cookies.
                        if (authenticator instanceof BasicCookieJar) {
                            ((BasicCookieJar)authenticator).loadFromAuthManager(sessionManager);
                        }

                        finishWithSuccess();
                    }
                }
            } else {
                finishWithFailure();
            }
        } else if (requestCode == 1) {
            // Request code 1 is the one NativeLoginActivity is started with, and its OK or cancel
            // result is passed straight through.
            if (resultCode == Activity.RESULT_OK) {
                finishWithSuccess();
            } else {
                finishWithFailure();
            }
        } else {
            log.info("?? requestCode not handled: " + requestCode);
        }

        // Runs for every request code, so the input is unlocked even when the activity stays open.
        setBusy(false);
    }

    /**
     * Notifies the listener that the user is finished and has succeeded logging into an account.
     */
    public final void finishWithSuccess() {
        // We are done logging in. Let's let our other activity know.
        Intent i = new Intent();
        // The result carries the current login method so the caller knows which flow finished.
        i.putExtra("TOKEN_TYPE", tokenType);
        setResult(Activity.RESULT_OK, i);

        // A broadcast is sent in addition to the activity result, so listeners outside the caller
        // also learn of the login.
        sendBroadcast(new Intent("com.tellevel.mobile.auth.LOGIN_SUCCEEDED"));
        finish();
    }

    /**
     * Called when the session fetched after a federated login has been saved.
     */
    public void onValidationResult() {
        finishWithSuccess();
    }

    /**
     * Notifies the listener that the user has failed logging into an account.
     */
    public final void finishWithFailure() {
        Intent i = new Intent();
        // The login method is read again from the launching intent's TOKEN_TYPE extra and is null
        // if none was supplied.
        i.putExtra("TOKEN_TYPE", getIntent().getSerializableExtra("TOKEN_TYPE"));
        setResult(Activity.RESULT_CANCELED, i);

        sendBroadcast(new Intent("com.tellevel.mobile.auth.LOGIN_FAILED"));
        finish();
    }

    /**
     * Disables the button and the input while busy and enables them again afterwards.
     *
     * @param busy {@code true} if busy
     */
    public void setBusy(boolean busy) {
        // Only real state changes touch the views. Calling setBusy with the current state has no
        // effect, so the repeated setBusy(false) calls do not conflict.
        if (isLoading && !busy) {
            isLoading = false;
            continueButton.setEnabled(true);
            agencyInput.setEnabled(true);
        } else if (!isLoading && busy) {
            isLoading = true;
            continueButton.setEnabled(false);
            agencyInput.setEnabled(false);
        }
    }
    public void showError(String message) {
        continueButton.hideProgress();
        setBusy(false);
        statusLabel.setText(message);
        // Shakes the label sideways: translationX 20 run through a CycleInterpolator of 4 cycles
        // over 500 ms.
        activeAnimator = ViewCompat.animate(statusLabel)
                .translationX(20)
                .setInterpolator(new CycleInterpolator(4))
                .setDuration(500);
    }

    /**
     * Called when the given agency is found and handles continuing the login
     * process (either by starting an activity or finishing).
     *
     * @param agency the agency that was found
     */
    public final void onAgencyFound(Agency agency) {
        // The agency id is masked before it is logged.
        log.debug("Lookup complete for agency {}", UrlSanitizer.maskToken(agency.getId()));
        continueButton.hideProgress();
        setBusy(false);
        // Fades the label to alpha 0 with a listener that is given the default prompt string.
        ViewPropertyAnimatorCompat labelAnimator = ViewCompat.animate(statusLabel);
        labelAnimator.alpha(0.0F);
        labelAnimator.setListener(new UiUtils.TextFadeListener(statusLabel, getString(R.string.enter_agency_label)));
        activeAnimator = labelAnimator;
        // AGENCY_ONLY needs only the lookup, so it finishes successfully right away.
        if (tokenType == LoginMethod.AGENCY_ONLY) {
            finishWithSuccess();
        } else {
            // getExtras returns a copy of the launching extras. The agency details added to it
            // reach NativeLoginActivity but do not change the launching intent.
            Bundle args = getIntent().getExtras();
            // save agency URL in bundle for later
            args.putString("AGENCY_DOMAIN", agency.getDomain());
            args.putString("AGENCY_NAME", agency.getName());
            args.putString("AGENCY_ID", agency.getId());
            args.putInt("CLIENT_AUTH_ID", clientAuthId);
            // The custom tab is skipped only when the agency allows the bypass and the caller also
            // asked for it. A federated agency whose bypass flag is false therefore always opens
            // the browser.
            boolean useRedirectFlow = agency.isAdmSsoBypass() && shouldBypassSso;
            if (agency.isFederated() && !useRedirectFlow) {
                String domain = agency.getDomain();
                // For example, the package name com.example.app becomes COM.EXAMPLE.APP, then
                // COM_EXAMPLE_APP, then ANDROID_EXAMPLE_APP. Every occurrence of COM_ is replaced,
                // not just the first.
                String returnUrl = getPackageName().toUpperCase(Locale.ROOT).replace(".", "_").replace("COM_", "ANDROID_");
                String urlWithParams = "https://" + domain + "/?class=UIX&proc=Login&auth_client=" + clientAuthId + "&return_url=" + returnUrl;

                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                CustomTabsIntent customTabsIntent = builder.build();

                customTabsIntent.intent.setData(Uri.parse(urlWithParams));
                // Started with startActivity, so no activity result is delivered. The completion
                // token is handled in onNewIntent.
                ContextCompat.startActivity(this, customTabsIntent.intent, null);
            } else {
                Intent i = new Intent(this, NativeLoginActivity.class);
                i.putExtras(args);
                // Request code 1 routes the native login result to the matching branch of
                // onActivityResult.
                startActivityForResult(i, 1);
            }
        }
    }

    /**
     * Validates the entered subdomain and starts the agency lookup, or shows the
     * keyboard when the domain suffix is tapped.
     */
    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            // Input is trimmed and lowercased, so " Acme " becomes "acme.ixlevik.com".
            String userDomain = agencyInput.getText().toString().trim().toLowerCase(Locale.ROOT);
            String domain = userDomain + ".ixlevik.com";
            String url = "https://" + domain;

            // the constructor rejects strings that are not valid domain names
            boolean validDomain = false;
            try {
                new SubdomainValidator(domain);
                validDomain = true;
            } catch (IllegalArgumentException e) {
            }

            // The subdomain validator runs first, then Android's WEB_URL pattern on the full https
            // URL. Either failure shows the same error message.
            if (!validDomain) {
                showError(getString(R.string.error_invalid_subdomain));
            } else if (!Patterns.WEB_URL.matcher(url).matches()) {
                log.warn("invalid URL entered");
                showError(getString(R.string.error_invalid_subdomain));
            } else {
                // Stored only after both checks pass, so it is the value saved on rotation and
                // rebuilt into a domain in onActivityResult.
                agencySubdomain = userDomain;

                // The result arrives asynchronously through the agency and error observers. The
                // progress and busy state set below stay until onAgencyFound or showError clears
                // them.
                viewModel.fetchAgency(domain);

                continueButton.showProgress();
                setBusy(true);
                statusLabel.setText(R.string.checking_agency_subdomain);
            }
        } else if (v == domainSuffixView) {
            UiUtils.showKeyboard(this, agencyInput);
        }
    }

    /**
     * Determines whether the continue button should be enabled or disabled based
     * on whether the input field has text.
     */
    public final void updateContinueButton() {
        // Only emptiness is checked here, so whitespace-only input still enables the button and is
        // left to the checks in onClick.
        int textLength = agencyInput.getText().length();
        continueButton.setEnabled(textLength > 0);
    }

    // TextWatcher
    @Override
    public void afterTextChanged(Editable s) {
        String input = s.toString();
        String toCheck = s.toString().replaceFirst("^https?://", "");
        if (!input.equals(toCheck)) {
            agencyInput.setText(toCheck);
        }
        updateContinueButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onNavItemClick(View view, int navItem) {
    }

    /**
     * Finishes this activity with the closing transition.
     */
    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so that it replaces the default exit animation.
        ActivityTransitions animation = ActivityTransitions.forClose();
        overridePendingTransition(animation.enterAnim, animation.exitAnim);
    }

    @Override
    public void onNavItemPress(View view, int navItem) {
        // Nav item 1 is handled as back, and every other item is ignored.
        if (navItem == 1) {
            onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any shake or fade that is still running when the screen is paused.
        if (activeAnimator != null) {
            activeAnimator.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when set, which is why onCreate checks containsKey before restoring.
        if (agencySubdomain != null) {
            outState.putString("AGENCY_SUBDOMAIN", agencySubdomain);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows the app name and version when the status label is long-pressed.
     */
    @Override
    public boolean onLongClick(View view) {

        // Only the status label shows the name and version. Returning false leaves the long press
        // unconsumed.
        if (view == statusLabel) {
            PackageManager pm = this.getPackageManager();
            ApplicationInfo applicationInfo = this.getApplicationInfo();
            PackageInfo packageInfo;

            try {
                packageInfo = pm.getPackageInfo(this.getPackageName(), 0);
                String versionName = packageInfo.versionName;
                int versionCode = packageInfo.versionCode;

                Toast.makeText(this
                        , getString(R.string.enter_agency_app_debug_info
                                , applicationInfo.loadLabel(pm)
                                , (versionName + ":" + versionCode))
                        , Toast.LENGTH_LONG)
                        .show();
            } catch (PackageManager.NameNotFoundException e) {
                log.error("", e);
            }
        }

        return false;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        Bundle extras = intent.getExtras();
        // New intents without extras are ignored.
        if (extras == null) {
            return;
        }
        final String token = extras.getString("EXTRA_INTENT_URL_COMPLETION_TOKEN");
        // -1 marks a missing expiry. The missing expiry is logged, but the token is still used
        // together with -1.
        long timestamp = extras.getLong("EXTRA_INTENT_URL_COMPLETION_TOKEN_EXPIRY", -1);

        log.debug("onNewIntent() token present: {}, timestamp present: {}", !TextUtils.isEmpty(token), timestamp > -1);
        if (timestamp == -1) {
            log.warn("Intent URL result is missing the expiry timestamp");
        }

        // An empty token does nothing. Otherwise the input is locked and the view model fetches
        // the user with a web session cookie built from the token and expiry, and the outcome
        // comes back through the observed LiveData.
        if (!TextUtils.isEmpty(token)) {
            setBusy(true);
            viewModel.fetchUserWithToken(tokenType, AxonSessionCookie.webSession(token, timestamp));
        }
    }
}
