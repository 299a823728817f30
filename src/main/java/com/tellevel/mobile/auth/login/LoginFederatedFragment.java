/*
 * Runs a web sign-in in a WebView and turns the resulting session cookies into a login.
 * loadLoginPage opens the agency domain with its auth client id, and the WebViewClient's page
 * callbacks track a two-step flow through the ssoLoginLoaded flag: a finished page on a host
 * outside ixlevik.com marks the external sign-in as reached, and a later finished page back on an
 * ixlevik.com host reads the TASEREVIDENCECOM and AXONSESSION cookies. With both cookies, they go
 * to the presenter's getSessionAndSubscriber; otherwise handleLoginFailure shows the error through
 * LoginActivity, wipes WebView data and reloads. HTTP auth challenges are answered from stored
 * credentials or through HttpAuthDialogFragment, which reads the handler, host and realm fields
 * saved by the challenge callback.
 */
package com.tellevel.mobile.auth.login;

import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewDatabase;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.log.redaction.UrlSanitizer;

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.ixlevik.R;

import dagger.android.support.AndroidSupportInjection;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is our federated login fragment.
 */
@Deprecated
public class LoginFederatedFragment extends Fragment implements LoginService.LoginView
{
    public static final Logger log = LoggerFactory.getLogger("LoginFederatedFragment");
    public LoginActivity activity;
    @Inject public LoginService presenter;
    public WebView webView;
    public AxonSessionCookies cookies;
    /**
     * False until a page outside ixlevik.com finishes loading; loadLoginPage resets it so each
     * reload starts the flow again.
     */
    public boolean ssoLoginLoaded = false;
    /**
     * Set together with httpAuthHost and httpAuthRealm when a challenge arrives, and used by
     * HttpAuthDialogFragment.onClick to answer it and store the credentials.
     */
    public HttpAuthHandler httpAuthHandler;
    public String httpAuthHost;
    public String httpAuthRealm;
    public View waitingOverlay;

    /**
     * Stores the account name, agency domain and client id as arguments; loadLoginPage builds the
     * URL from the last two, and onActivityCreated clears WebView data when the first is empty.
     */
    public static LoginFederatedFragment newInstance(String authAccount, String agencyDomain, int clientAuthId)
    {
        LoginFederatedFragment loginFragment = new LoginFederatedFragment();
        Bundle args = new Bundle();
        loginFragment.setArguments(args);
        if(loginFragment.getArguments() != null)
        {
            loginFragment.getArguments().putString(AccountManager.KEY_ACCOUNT_NAME, authAccount);
            loginFragment.getArguments().putString("AGENCY_DOMAIN", agencyDomain);
            loginFragment.getArguments().putInt("CLIENT_AUTH_ID", clientAuthId);
        }

        return loginFragment;
    }

    /**
     * Without arguments there is no URL to build, so the host activity is finished instead.
     */
    public final void loadLoginPage()
    {
        if(getArguments() == null)
        {
            if(getActivity() != null)
            {
                getActivity().finish();
            }
            return;
        }
        // The domain goes straight after the scheme and the id into the auth_client query, so id 3
        // ends the URL with ?auth_client=3; a null domain becomes the text null in the string.
        String agencyLoginPage = "https://" + getArguments().getString("AGENCY_DOMAIN") + "?auth_client=" + getArguments().getInt("CLIENT_AUTH_ID");
        log.debug("loading webview url {}", UrlSanitizer.sanitizeUrl(agencyLoginPage));
        ssoLoginLoaded = false;
        webView.loadUrl(agencyLoginPage);
    }

    /**
     * Stops the page, hides the overlay and shows the message through
     * LoginActivity.showLoginError; with clearCookieAndCache it also wipes cache, cookies and
     * stored credentials and reloads the login page, so the next try starts with no session.
     */
    public final void handleLoginFailure(String errorMsg, boolean clearCookieAndCache)
    {
        log.debug("onLoginFailed({})", errorMsg);
        webView.stopLoading();
        setLoadingVisible(false);
        LoginActivity activity = (LoginActivity) getActivity();
        if ( activity != null )
        {
            activity.getString(R.string.alert_login_failed);
            activity.showLoginError(errorMsg);
        }
        if(clearCookieAndCache)
        {
            log.trace("resetWebview()");
            clearWebViewData();
            loadLoginPage();
        }
    }

    /**
     * Clears the WebView cache including disk files, form data, cookies through the presenter, and
     * the saved HTTP auth usernames and passwords, so a later challenge cannot be answered from
     * old credentials.
     */
    public final void clearWebViewData()
    {
        log.trace("resetWebViewData()");
        webView.clearCache(true);
        webView.clearFormData();

        presenter.clearWebViewCookies();

        WebViewDatabase db = WebViewDatabase.getInstance(getContext());
        db.clearHttpAuthUsernamePassword();
        db.clearFormData();
    }

    /**
     * Matches only subdomains of evidence.com, case-insensitively. Bare "ixlevik.com" and a null
     * host give false.
     */
    private static boolean isEvidenceHost(Uri uri)
    {
        String host = uri.getHost();
        return host != null && host.toLowerCase(java.util.Locale.ROOT).endsWith(".ixlevik.com");
    }

    public void setLoadingVisible(boolean isLoading)
    {
        if(waitingOverlay != null)
        {
            if (isLoading)
            {
                waitingOverlay.setVisibility(View.VISIBLE);
            }
            else
            {
                waitingOverlay.setVisibility(View.GONE);
            }
        }
    }

    public void showAuthDialog()
    {
        if ( getFragmentManager() != null )
        {
            // Looks up the tag dialog, which LoginActivity.showLoginError also uses for its alert,
            // so while that alert is attached no auth dialog is added.
            Fragment frag_ = getFragmentManager().findFragmentByTag("dialog");
            HttpAuthDialogFragment http_auth_dlg;
            final FragmentManager fm = getFragmentManager();
            final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();

            // Only show a new dialog when none is already showing.
            if ( frag_ == null )
            {
                http_auth_dlg = new HttpAuthDialogFragment();
                // Setting this fragment as target lets the dialog reach webView and the saved
                // challenge fields through getTargetFragment.
                http_auth_dlg.setTargetFragment(this, 1);
                http_auth_dlg.show(ft, "dialog");
            }
        }
    }
    @Override
    public void onAttach(Context context)
    {
        // Injection runs before super.onAttach so presenter is set before later lifecycle steps
        // use it.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // The cast requires a LoginActivity host; the overlay stays shown until a page callback
        // decides otherwise.
        this.activity = (LoginActivity) this.getActivity();
        this.setLoadingVisible(true);

        if (savedInstanceState != null)
        {
            cookies = savedInstanceState.getParcelable("ev_cookie");
        }

        // Hide the host activity's toolbar while the login page is shown.
        final View toolbar = this.activity.findViewById(R.id.action_bar_toolbar);
        toolbar.setVisibility(View.GONE);

        String authAccount = null;
        if ( getArguments() != null )
        {
            authAccount = getArguments().getString(AccountManager.KEY_ACCOUNT_NAME);
        }
        // With no account name, cache, cookies and stored credentials are wiped before the page
        // loads, so no earlier session carries into this sign-in.
        if(TextUtils.isEmpty(authAccount))
        {
            clearWebViewData();
        }

        loadLoginPage();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.login_federated, container, false);
        webView = view.findViewById(R.id.federated_webview);
        waitingOverlay = view.findViewById(R.id.waiting_overlay);
        ProgressBar spinner = view.findViewById(R.id.waiting_spinner);
        spinner.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.axon_gold), PorterDuff.Mode.SRC_IN);

        // Cookies must be accepted for the sign-in pages to leave the session cookies that
        // onPageFinished reads from CookieManager.
        CookieManager.getInstance().setAcceptCookie(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebChromeClient(new WebChromeClient()
        {
            // Returning true marks every page console message as handled, so none are passed on to
            // the default logging.
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient()
        {
            // Both overloads return false so the WebView loads every navigation itself, and each
            // redirect reaches onPageStarted and onPageFinished.
            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                return false;
            }

            @Override
            @SuppressLint("DefaultLocale")
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                return false;
            }

            /** Stores the session cookies and asks the presenter to fetch the user session. */
            private void loginSucceeded(AxonSessionCookies cookies)
            {
                setLoadingVisible(true);
                log.trace("Found cookie, completing login");

                LoginService service = LoginFederatedFragment.this.presenter;
                // The cookies are also put into the arguments under ev_cookie and kept in the
                // field, which onSaveInstanceState saves.
                LoginFederatedFragment.this.getArguments().putParcelable("ev_cookie", cookies);
                LoginFederatedFragment.this.cookies = cookies;
                // Stops the reload that onPageFinished started just before, so the overlay stays
                // up while the presenter fetches the session.
                LoginFederatedFragment.this.webView.stopLoading();

                setLoadingVisible(true);

                service.getSessionAndSubscriber(LoginFederatedFragment.this, cookies);

            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                log.warn("page finished loading: {} hasLoadedSsoLogin: {}", UrlSanitizer.sanitizeUrl(url), LoginFederatedFragment.this.ssoLoginLoaded);
                // Page callbacks can arrive after the fragment is detached; with no activity,
                // nothing is done beyond logging.
                if(getActivity() != null)
                {
                    Uri uri = Uri.parse(url);

                    boolean isEvidenceHost = isEvidenceHost(uri);
                    // Cookies are read only on an ixlevik.com page reached after an external page;
                    // the first finished load of the agency domain has the flag false and just
                    // keeps the overlay up.
                    if(ssoLoginLoaded && isEvidenceHost)
                    {
                        // CookieManager returns all cookies for the URL as name=value pairs joined
                        // by semicolons; null gives an empty array and therefore the failure path.
                        String cookieStr = CookieManager.getInstance().getCookie(url);
                        String[] cookies = cookieStr != null ? cookieStr.split(";") : new String[0];
                        log.trace("Cookies for {}", UrlSanitizer.sanitizeUrl(url));

                        AxonSessionCookie axonSessionCookie = null;

                        AxonSessionCookie taserSessionCookie = null;

                        final int len = cookies.length;
                        for (int i = 0; i < len; ++i)
                        {
                            // Each part is trimmed before parsing; a part with no name, such as
                            // one starting with '=', makes parseCookie throw out of this callback.
                            Pair<String, String> parsed = parseCookie(cookies[i].trim());
                            log.trace("cookie: {}", parsed.first);

                            long expiryMs = -1;
                            // Only these two names are kept; if a name appears twice, the later
                            // value overwrites the earlier one.
                            if ( "TASEREVIDENCECOM".equals(parsed.first) )
                            {
                                taserSessionCookie = AxonSessionCookie.taserSession(parsed.second, expiryMs);
                            }
                            else if ( "AXONSESSION".equals(parsed.first) )
                            {
                                axonSessionCookie = AxonSessionCookie.webSession(parsed.second, expiryMs);
                            }
                        }

                        AxonSessionCookies evCookie = null;
                        // Both cookies are required; their values are already copied into the
                        // cookie objects, so clearing WebView data and reloading here does not
                        // lose them, and loginSucceeded stops that reload.
                        if (taserSessionCookie != null && axonSessionCookie != null)
                        {
                            log.trace("found both cookies");
                            log.trace("resetWebview()");
                            clearWebViewData();
                            loadLoginPage();
                            evCookie = new AxonSessionCookies(taserSessionCookie, axonSessionCookie);
                        }

                        if (evCookie != null)
                        {
                            loginSucceeded(evCookie);
                        }
                        else
                        {
                            log.trace("no cookie found after loading sso and then redirecting.. Assuming permission error");
                            // Missing either cookie after the external sign-in is reported as a
                            // permission error, which also wipes data and reloads the login page.
                            handleLoginFailure(getString(R.string.error_login_permission), true);
                        }
                    }
                    else
                    {
                        if(!isEvidenceHost)
                        {
                            ssoLoginLoaded = true;
                        }
                        // On ixlevik.com pages the overlay stays shown; elsewhere it is hidden so
                        // the user can interact, unless the fragment tagged dialog is visible.
                        boolean showingViewSpinner = true;
                        if ( !isEvidenceHost )
                        {
                            boolean dialogIsDisplayed = false;

                            if ( LoginFederatedFragment.this.getFragmentManager() != null )
                            {
                                Fragment fragment = LoginFederatedFragment.this.getFragmentManager().findFragmentByTag("dialog");
                                dialogIsDisplayed = fragment != null && fragment.isVisible();
                            }

                            showingViewSpinner = dialogIsDisplayed;
                        }

                        LoginFederatedFragment.this.setLoadingVisible(showingViewSpinner);
                    }

                }
                else
                {
                    log.info("activity is null on page finished");
                }

            }

            // Splits at the first '=': a=b=c gives name a and value b=c, while =x or a string with
            // no '=' throws IllegalArgumentException.
            private Pair<String, String> parseCookie(String cookie)
            {
                int skip = 0;
                int idx = cookie.indexOf('=');
                if (idx >= 1)
                {
                    return new Pair<>(cookie.substring(skip, idx), cookie.substring(idx + 1));
                }
                throw new IllegalArgumentException("no name for cookie found in string " + cookie);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                log.trace("page started loading: {}", UrlSanitizer.sanitizeUrl(url));
                Uri uri = Uri.parse(url);
                boolean isEvidenceHost = isEvidenceHost(uri);
                // Shows the overlay as soon as navigation returns to ixlevik.com, covering the
                // page while cookies are checked.
                if(isEvidenceHost )
                {
                    LoginFederatedFragment.this.setLoadingVisible(true);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
            {
                log.error("onReceivedError: code:{} description: {} url: {}", errorCode,description, UrlSanitizer.sanitizeUrl(failingUrl));
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
            {
                log.warn("onReceivedHttpAuthRequest() host: {} realm: {}",UrlSanitizer.redactCloudHost(host), realm);
                // The handler, host and realm are kept in fields before any dialog appears, since
                // HttpAuthDialogFragment.onClick answers the challenge through them.
                httpAuthHandler = handler;
                httpAuthHost = host;
                httpAuthRealm = realm;
                setLoadingVisible(true);

                // Reuse stored credentials when the handler allows it, otherwise ask the user.
                String[] logins = view.getHttpAuthUsernamePassword(host, realm);
                // Stored credentials are used only when the handler allows it; logins holds the
                // username, then the password.
                if (logins != null && handler.useHttpAuthUsernamePassword())
                {
                    handler.proceed(logins[0], logins[1]);
                }
                else
                {
                    showAuthDialog();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse)
            {
                String requestUrl = "";
                if(request.getUrl() != null)
                {
                    requestUrl =  UrlSanitizer.sanitizeUrl(request.getUrl().toString());
                }
                log.warn("onReceivedHttpError() request: {} response: {}",requestUrl, errorResponse.getStatusCode());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                log.error("onReceivedSslError() error: {}",error);
                // Delegates to the default handling, which cancels the load on an SSL error.
                super.onReceivedSslError(view, handler, error);
            }
        });

        return view;
    }


    /**
     * Collects a username and password for the pending HTTP auth challenge; it must be shown with
     * a LoginFederatedFragment as target fragment, as showAuthDialog does.
     */
    public static class HttpAuthDialogFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener
    {
        public TextView passwordField;
        public TextView usernameField;
        public Button submitButton;

        @Override
        public void onClick(View v)
        {
            if (v == submitButton)
            {
                final LoginFederatedFragment parentFrag = (LoginFederatedFragment) this.getTargetFragment();
                final String userName = usernameField.getText().toString();
                final String password = passwordField.getText().toString();

                // Saving the credentials first lets a repeat challenge for the same host and realm
                // be answered without the dialog, through getHttpAuthUsernamePassword.
                parentFrag.webView.setHttpAuthUsernamePassword(parentFrag.httpAuthHost, parentFrag.httpAuthRealm, userName, password);
                parentFrag.httpAuthHandler.proceed(userName, password);
                parentFrag.setLoadingVisible(true);

                this.dismiss();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            return new Dialog(getActivity(), getTheme())
            {
                @Override
                public void onBackPressed()
                {
                    // Back inside the dialog goes to the activity, which cancels the whole login
                    // rather than just closing the dialog with the challenge unanswered.
                    HttpAuthDialogFragment.this.getActivity().onBackPressed();
                }
            };
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View view_ = inflater.inflate(R.layout.auth_dialog, container, false);

            this.usernameField = view_.findViewById(R.id.HttpAuthUsernameValue);
            this.passwordField = view_.findViewById(R.id.HttpAuthPasswordValue);
            this.submitButton = view_.findViewById(R.id.HttpAuthButtonSubmit);
            this.submitButton.setOnClickListener(this);

            // Outside touches do not dismiss it, so the dialog is left only through submit or
            // back.
            getDialog().setCanceledOnTouchOutside(false);

            return view_;
        }
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Destroys the WebView after super.onDestroy; webView must not be used afterwards.
        this.webView.destroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Saved under the same ev_cookie key that onActivityCreated reads back.
        if(cookies != null)
        {
            outState.putParcelable("ev_cookie", cookies);
        }
    }
}
