/*
 * Hosts the federated web login and hands its outcome back to the component that started it.
 * onCreate reads the account, domain, region, token type and auth client id from the launching
 * intent, tells any waiting AccountAuthenticatorResponse that the request continues, and adds a
 * LoginFederatedFragment on first creation or finds the restored one afterwards. The fragment and
 * the injected LoginService drive the sign-in. A token callback calls completeLogin, which returns
 * the result bundle as RESULT_OK and finishes; showLoginError reports failures, and back
 * navigation returns RESULT_CANCELED.
 */
package com.tellevel.mobile.auth.login;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.activity.ToolbarActivity;
import app.log.redaction.UrlSanitizer;
import app.ui.AlertDialogFragment;
import app.ui.NavBar;
import app.ui.UiUtils;

import auth.AuthToken;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.model.Subscriber;
import com.tellevel.mobile.sdk.ui_components.ProgressButton;
import com.ixlevik.R;

import dagger.android.AndroidInjection;
import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;

import anim.ActivityTransitions;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import analytics.Analytics;
import analytics.AnalyticsProperty;

/**
 * This is our login screen.  It displays a login pane.
 */
@Deprecated
public class LoginActivity extends ToolbarActivity
    implements NavBar.NavBarClickListener, LoginService.AuthType, HasAndroidInjector
{
  public final Logger log = LoggerFactory.getLogger("LoginActivity");
  public AccountAuthenticatorResponse accountAuthenticatorResponse;
  /**
   * Read from the CLIENT_AUTH_ID extra; onCreate rejects a negative value, so once created this is
   * zero or more.
   */
  public int clientAuthId;

  public String agencyDomain;
  public String emailAddress;
  public String regionId;
  /**
   * Kept across recreation under the key cookies, and passed by OAuthTokenCallback to
   * completeLogin together with subscriber.
   */
  public AxonSessionCookies cookies;
  public LoginMethod tokenType;
  public String authAccount;
  public Subscriber subscriber;

  @Inject public Analytics analytics;

  public LoginFederatedFragment loginFragment;
  @Inject public LoginService loginPresenter;
  @Inject public DispatchingAndroidInjector<Object> androidInjector;
  public ProgressButton progressButton;

  @Override
  public AndroidInjector<Object> androidInjector()
  {
    return androidInjector;
  }

  @Override
  public void finish()
  {
    super.finish();
    ActivityTransitions trans = ActivityTransitions.forClose();
    overridePendingTransition(trans.enterAnim, trans.exitAnim);
  }

  @Override public void onNavItemClick(View view, int itemId)
  {
  }

  @Override public void onNavItemPress(View view, int itemId)
  {
    // Item id 1 is treated as back and cancels the login through onBackPressed; other ids are
    // ignored.
    switch (itemId)
    {
    case 1:
      onBackPressed();
    default:
      break;
    }
  }
  /**
   * Builds the result extras from the fields read in onCreate plus the token and cookies passed
   * in, sets RESULT_OK, records success analytics and finishes; savedToken must not be null, and
   * AGENCY_FEDERATED is always true here.
   */
  public void completeLogin(AxonSessionCookies cookies, AuthToken savedToken, Subscriber subscriber)
  {
    Bundle authResult = new Bundle();
    authResult.putString("AGENCY_DOMAIN", agencyDomain);
    authResult.putParcelable("SUBSCRIBER", subscriber);
    authResult.putString("EMAIL_ADDRESS", emailAddress);
    authResult.putString("REGION_ID", regionId);
    authResult.putBoolean("AGENCY_FEDERATED", true);

    authResult.putSerializable("TOKEN_TYPE", savedToken.getLoginMethod());
    authResult.putSerializable("AUTH_EXPIRATION", savedToken.getExpires());
    authResult.putString(AccountManager.KEY_AUTHTOKEN, savedToken.getAccessToken());
    authResult.putParcelable("COOKIE", cookies);

    final Intent result = new Intent();
    result.putExtras(authResult);
    this.setResult(RESULT_OK, result);
    List<AnalyticsProperty> userProperties = new ArrayList<>();
    List<AnalyticsProperty> loginProperties = new ArrayList<>();
    userProperties.add(new AnalyticsProperty("Agency Set", true));

    // Reads back the subscriber just stored in the result, so a null subscriber argument skips the
    // masked Agency ID and UUID properties.
    Subscriber savedSubscriber = result.getParcelableExtra("SUBSCRIBER");
    if (savedSubscriber != null)
    {
      loginProperties.add(new AnalyticsProperty("Agency ID", UrlSanitizer.maskToken(savedSubscriber.partnerId)));
      userProperties.add(new AnalyticsProperty("UUID", UrlSanitizer.maskToken(savedSubscriber.guid)));
    }
    analytics.setPeopleProperties(userProperties);
    analytics.registerSuperProperties(userProperties);
    analytics.incrementProperty("Successful Logins", 1.0);
    analytics.trackEvent("Login Succeeded");
    analytics.track("Set Agency", loginProperties);
    finish();
  }

  /**
   * Adds an alert with the failure message under the tag dialog and counts the failure;
   * commitAllowingStateLoss lets this run after state has been saved, where a plain commit would
   * throw.
   */
  public void showLoginError(String errorMsg)
  {
    final AlertDialogFragment fragment = AlertDialogFragment.newInstance(getString(R.string.alert_login_failed), errorMsg);
    FragmentManager fm = this.getSupportFragmentManager();
    final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
    ft.add(fragment, "dialog");
    ft.commitAllowingStateLoss();
    analytics.incrementProperty("Failed Logins", 1.0);
    analytics.trackEvent("Login Failed");
    if(loginFragment != null){
      loginFragment.setLoadingVisible(false);
    }
  }

  @Override
  public void onBackPressed()
  {
    // Hides the keyboard and returns RESULT_CANCELED; the auth dialog's back key and nav item 1
    // both end here.
    log.info("loginCancel");
    UiUtils.hideKeyboard(this, getCurrentFocus());
    setResult(RESULT_CANCELED);
    finish();
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Injection runs before super.onCreate so analytics and loginPresenter are set before
    // fragments restored during super.onCreate attach and reach the activity.
    AndroidInjection.inject(this);
    ActivityTransitions trans = ActivityTransitions.forOpen();
    overridePendingTransition(trans.enterAnim, trans.exitAnim);
    super.onCreate(savedInstanceState);

    setContentView(R.layout.login_activity_root);

    log.info("onCreate");
    Intent intent = getIntent();
    this.authAccount = intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
    this.emailAddress = intent.getStringExtra("EMAIL_ADDRESS");
    this.agencyDomain = intent.getStringExtra("AGENCY_DOMAIN");
    this.regionId = intent.getStringExtra("REGION_ID");
    this.accountAuthenticatorResponse = intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
    this.tokenType = (LoginMethod) getIntent().getSerializableExtra("TOKEN_TYPE");

    // A missing extra defaults to -1 and throws, so the launching intent must carry a non-negative
    // id; an absent extra gives -1 and an IllegalArgumentException.
    this.clientAuthId = intent.getIntExtra("CLIENT_AUTH_ID", -1);
    if(clientAuthId < 0)
    {
      throw new IllegalArgumentException("Unknown auth client " + clientAuthId);
    }

    if (savedInstanceState != null)
    {
      if (savedInstanceState.containsKey("arg_subscriber"))
      {
        subscriber = savedInstanceState.getParcelable("arg_subscriber");
      }
      if (savedInstanceState.containsKey("cookies"))
      {
        cookies = savedInstanceState.getParcelable("cookies");
      }
    }

    if(accountAuthenticatorResponse != null)
    {
      accountAuthenticatorResponse.onRequestContinued();
    }

    // Only a fresh start adds the fragment, tracks the screen and applies the landscape request;
    // after recreation the framework restores the fragment, which is looked up by container id so
    // it is not added twice.
    if (savedInstanceState == null)
    {
      loginFragment = LoginFederatedFragment.newInstance(authAccount, agencyDomain, clientAuthId);
      FragmentManager fm = getSupportFragmentManager();
      final androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
      ft.add(R.id.FragmentContainer, loginFragment);
      ft.commit();

      analytics.trackScreen("Login Federated");

      boolean setOrientation = intent.getBooleanExtra("SET_IN_LANDSCAPE", false);
      if (setOrientation)
      {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
      }
    }
    else
    {
      // loginFragment stays null when the container holds no LoginFederatedFragment, and
      // showDialog requires it to be set.
      Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.FragmentContainer);
      if(fragment instanceof LoginFederatedFragment)
      {
        loginFragment = (LoginFederatedFragment) fragment;
      }
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    log.info("onDestroy()");
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    this.toolbarHelper.clickListener = this;
    this.toolbarHelper.setTitleRes(R.string.login_screen_title);
    this.toolbarHelper.setLeftIconRes(R.drawable.ic_back);
  }

  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    // Keys match those read back in onCreate; null fields are left out, which is why the restore
    // checks containsKey.
    if (subscriber != null)
    {
      outState.putParcelable("arg_subscriber", subscriber);
    }
    if (cookies != null)
    {
      outState.putParcelable("cookies", cookies);
    }

    super.onSaveInstanceState(outState);
  }

  public void showDialog(View view)
  {
    loginFragment.showAuthDialog();

  }
}
