/*
 * Makes OkHttp client builders that share one AuthManager, account store and cookie jar, choosing
 * interceptors and cookie handling per login method. The builder comes back unbuilt, so callers
 * can add settings before build().
 */
package app.auth.net;

import app.login.AuthManager;
import app.network.AuthInterceptor;
import app.network.DomainInterceptor;

import com.tellevel.mobile.auth.login.LoginMethod;

import defaults.StorageService;

import org.slf4j.LoggerFactory;

import logging.LoggingInterceptor;

import okhttp3.CookieJar;
import okhttp3.OkHttpClient;

public class OkHttpClientFactory  {

  public final AuthManager authManager;
  public final boolean loggingEnabled;
  public final StorageService accountStore;
  public final CookieJar cookieJar;

  public OkHttpClientFactory(AuthManager authManager, StorageService accountStore, CookieJar cookieJar, boolean loggingEnabled) {
    LoggerFactory.getLogger("OkHttpClientCreator");
    this.authManager = authManager;
    this.loggingEnabled = loggingEnabled;
    this.accountStore = accountStore;
    this.cookieJar = cookieJar;
  }

  /**
   * Application interceptors run in the order they are added: domain (only with a manager), then
   * user agent, then auth. AuthInterceptor is added even when authManager is null.
   */
  public OkHttpClient.Builder createClientBuilder(LoginMethod loginMethod) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    if (authManager != null) {
      builder.addInterceptor(new DomainInterceptor(authManager));
    }
    builder.addInterceptor(new UserAgentInterceptor());
    builder.addInterceptor(new AuthInterceptor(authManager, accountStore, loginMethod));
    if (cookieJar != null) {
      // Only the CookieSession and LOGIN methods get the jar. The others keep OkHttp's default,
      // which stores no cookies.
      if (loginMethod == LoginMethod.CookieSession || loginMethod == LoginMethod.LOGIN) {
        builder.cookieJar(cookieJar);
      }
    }

    LoggingInterceptor.Level level;
    // A network interceptor sees each request as it goes on the wire, redirects included.
    if (loggingEnabled) {
      level = LoggingInterceptor.Level.BODY;
      builder.addNetworkInterceptor(new LoggingInterceptor(level, 8196));
    } else {
      level = LoggingInterceptor.Level.BASIC;
      builder.addNetworkInterceptor(new LoggingInterceptor(level, 5120));
    }

    return builder;
  }

}
