/*
 * Registers an account type with Android's account framework but turns down its operations. Adding
 * accounts and getting tokens return error bundles, the property, confirm and update calls return
 * null, and the feature query always answers false. Only the token label lookup gives a real
 * answer, and the token error message points callers to the app's AuthManager.
 */
package app.auth.net;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EvidenceAccountAuthenticator extends AbstractAccountAuthenticator {
  public static final Logger LOG = LoggerFactory.getLogger("EvidenceDotComAccountAuthenticator");
  public static String accountType;

  public EvidenceAccountAuthenticator(Context context) {
    super(context);
  }

  @Override
  public Bundle editProperties(AccountAuthenticatorResponse authenticatorResponse, String accountType) {
    return null;
  }

  @Override
  public Bundle addAccount(AccountAuthenticatorResponse authenticatorResponse,
                           String accountType,
                           String s1,
                           String[] authTokenTypes,
                           Bundle bundle) {
    LOG.debug("addAccount(auth response: {}, type: {},  ....)",
            authenticatorResponse, accountType);

    // The error flag comes back as the result bundle instead of an account, so this method never
    // creates one.
    Bundle response = new Bundle();
    response.putBoolean("AUTH_IS_ERROR", true);
    return response;
  }

  @Override
  public Bundle confirmCredentials(AccountAuthenticatorResponse authenticatorResponse, Account account, Bundle bundle) {
    return null;
  }

  @Override
  public Bundle getAuthToken(AccountAuthenticatorResponse authenticatorResponse, Account account, String authTokenType, Bundle bundle) {
    LOG.warn("Unexpected call to getAuthToken(response:{}, account:{}, authTypeString:{})", authenticatorResponse, account, authTokenType);
    Bundle result = new Bundle();
    // A bundle holding KEY_ERROR_MESSAGE tells AccountManager callers the request failed, in place
    // of a token.
    result.putString(AccountManager.KEY_ERROR_MESSAGE, "Unimplemented; use Auth Manager instead");
    return result;
  }

  @Override
  public String getAuthTokenLabel(String s) {
    // Only the CookieSession type gets a readable label. Any other string is echoed back, and a
    // null argument throws here.
    if (s.equals("CookieSession")) {
      return "Cookie Session";
    } else {
      return s;
    }
  }

  @Override
  public Bundle updateCredentials(AccountAuthenticatorResponse authenticatorResponse, Account account, String s, Bundle bundle) {
    return null;
  }

  @Override
  public Bundle hasFeatures(AccountAuthenticatorResponse authenticatorResponse, Account account, String[] strings) {
    Bundle result = new Bundle();
    // Reports that the account has none of the requested features, whatever the list holds.
    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
    return result;
  }
}
