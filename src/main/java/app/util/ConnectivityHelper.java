/*
 * Wraps a ConnectivityManager passed in at construction and exposes it as a final field for other
 * code to use.
 */
package app.util;

import android.net.ConnectivityManager;

import org.slf4j.LoggerFactory;

import app.auth.net.OkHttpClientFactory;

public class ConnectivityHelper {
  public final ConnectivityManager connectivityManager;

  public ConnectivityHelper(ConnectivityManager connectivityManager, OkHttpClientFactory clientFactory) {
    LoggerFactory.getLogger("Connectivity");
    this.connectivityManager = connectivityManager;
  }

}
