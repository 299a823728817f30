/*
 * Keeps OkHttp cookies in memory, keyed by domain and name, and can seed them from the session
 * cookies an AuthManager holds for cookie-session login. OkHttp calls saveFromResponse after
 * responses and loadForRequest before requests, and both work on the shared synchronized map.
 * Seeding through loadFromAuthManager adds to the map rather than replacing it, and clear empties
 * it.
 */
package app.auth.net;

import app.login.AuthManager;
import app.log.redaction.UrlSanitizer;

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.login.LoginMethod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class BasicCookieJar implements CookieJar {
  public final Logger logger = LoggerFactory.getLogger("BasicCookieJar");
  /**
   * Single get, put, remove and clear calls are atomic on this wrapper, but iterating its values
   * still needs a lock on the map itself, which loadForRequest takes.
   */
  public final Map<String, Cookie> cookies = Collections.synchronizedMap(new HashMap<>());

  public BasicCookieJar() {
    // With a null manager the load only logs that no valid token exists, so this jar starts empty.
    loadFromAuthManager(null);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    logger.debug("loading {} cookies for url {}", cookies.size(), UrlSanitizer.sanitizeHttpUrl(url));
    List<Cookie> result = new ArrayList<>();
    long now = System.currentTimeMillis();
    List<Cookie> snapshot;
    // The copy is made under the map's own lock so a concurrent save cannot break the iteration,
    // and the matching below then runs without holding the lock.
    synchronized (cookies) {
      snapshot = new ArrayList<>(cookies.values());
    }
    for (Cookie cookie : snapshot) {
      Objects.requireNonNull(cookie);
      // the cookie has to match the url's host, path and scheme
      boolean matches = cookie.matches(url);
      // Entries whose expiry is not after the current time are skipped here but stay in the map.
      if (matches && cookie.expiresAt() > now) {
        result.add(cookie);
      }
    }
    return result;
  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> tcookies) {
    logger.debug("saving {} cookies from response {}", tcookies.size(), UrlSanitizer.sanitizeHttpUrl(url));
    long now = System.currentTimeMillis();
    for (Cookie cookie : tcookies) {
      // A cookie whose expiry is at or before now acts as a deletion, and its domain/name entry is
      // dropped.
      if (cookie.expiresAt() > now) {
        logger.debug("adding cookie {}", cookie.name());
        cookies.put(cookieKey(cookie), cookie);
      } else {
        logger.debug("removing cookie {}", cookie.name());
        cookies.remove(cookieKey(cookie));
      }
    }
  }

  public void clear() {
    logger.debug("clearing cookies, count: {}", cookies.size());
    cookies.clear();
  }

  /**
   * Path is not part of the key, so cookies named sid on a.com with paths / and /x both map to
   * a.com/sid, and the later one replaces the earlier.
   */
  public final String cookieKey(Cookie cookie) {
    return cookie.domain() + "/" + cookie.name();
  }

  public void loadFromAuthManager(AuthManager authManager) {
    logger.debug("loading cookies from auth manager");

    if (authManager != null && authManager.isTokenValid(LoginMethod.CookieSession)) {
      String rawCookies = authManager.getAuthToken(LoginMethod.CookieSession);
      if (rawCookies.length() > 0) {
        try {
          // Every cookie in the header gets this one token expiry, not an expiry of its own.
          long expiresAt = authManager.getTokenExpiration(LoginMethod.CookieSession).getTime();
          AxonSessionCookies axonSessionCookies = AxonSessionCookies.fromCookieHeader(rawCookies, expiresAt);
          Iterator<AxonSessionCookie> iterator = axonSessionCookies.cookies.iterator();

          while (iterator.hasNext()) {
            AxonSessionCookie apiCookie = iterator.next();
            Cookie.Builder sb = new Cookie.Builder();
            String name = apiCookie.name;
            // A failed check aborts the rest of the loop. Cookies added before it stay in the map.
            // (name() and value() throw IllegalArgumentException for untrimmed text.)
            sb.name(name);
            String value = apiCookie.value;
            sb.value(value);
            // non-positive expiries become the minimum, later ones are capped
            long cookieExpiresAt;
            if (expiresAt <= 0L) {
              // Example: a token expiry of 0 gives Long.MIN_VALUE. loadForRequest's expiresAt >
              // now check always rejects that, so such a cookie is stored but never sent.
              cookieExpiresAt = Long.MIN_VALUE;
            } else {
              cookieExpiresAt = expiresAt;
            }
            if (cookieExpiresAt > 253402300799999L) {
              cookieExpiresAt = 253402300799999L;
            }
            sb.expiresAt(cookieExpiresAt);
            sb.httpOnly();
            // These are secure, HTTP-only cookies for the agency domain. Because they are set
            // through domain() rather than as host-only cookies, they also match its subdomains,
            // and secure limits them to https URLs.
            String agencyDomain = authManager.getAgencyDomain();
            sb.domain(agencyDomain);
            sb.secure();
            Cookie sessionCookie = sb.build();
            logger.debug("adding cookie {}", sessionCookie.name());
            cookies.put(cookieKey(sessionCookie), sessionCookie);
          }
        } catch (IllegalArgumentException e) {
          logger.warn(e.getMessage(), e);
        }
      } else {
        logger.debug("auth secret has no value");
      }
    } else {
      logger.debug("no valid auth token");
    }
  }

  public BasicCookieJar(AuthManager authManager) {
    loadFromAuthManager(authManager);
  }
}
