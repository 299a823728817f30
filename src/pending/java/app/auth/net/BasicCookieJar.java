package app.auth.net;

import app.login.AuthManager;
import app.log.redaction.UrlSanitizer;

import bf.Intrinsics;

import com.tellevel.mobile.auth.api.v2.AxonSessionCookie;
import com.tellevel.mobile.auth.api.v2.AxonSessionCookies;
import com.tellevel.mobile.auth.login.LoginMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ki.Logger;
import ki.LoggerFactory;

import ph.r_2;
import ph.v_2;

import u.g_2;

import vh.Cookie;
import vh.CookieJar;
import vh.HttpUrl;

/**
 * In-memory jar keyed by cookieKey, so a cookie with an existing key replaces the stored one.
 */
public class BasicCookieJar implements CookieJar {
  public final Logger logger = LoggerFactory.getLogger("BasicCookieJar");
  public final Map<String, Cookie> cookies = new HashMap<>();

  /**
   * Passes null, so the jar starts empty and only logs that no valid token exists.
   */
  public BasicCookieJar() {
    loadFromAuthManager(null);
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    logger.f("loading {} cookies for url {}", cookies.size(), UrlSanitizer.sanitizeHttpUrl(url));
    List<Cookie> result = new ArrayList<>();
    long now = System.currentTimeMillis();
    for (Cookie cookie : cookies.values()) {
      Objects.requireNonNull(cookie);
      // the cookie has to match the url's host, path and scheme
      boolean domainMatches = cookie.i ? Intrinsics.areEqual(url.e, cookie.d) : Cookie.n.b(url.e, cookie.d);
      boolean matches = false;
      if (domainMatches) {
        String cookiePath = cookie.e;
        String urlPath = url.b();
        // Equal paths match at once. Otherwise a '/' in the url path at the index just past the
        // cookie path's length can complete the match.
        boolean pathMatches = Intrinsics.areEqual(urlPath, cookiePath)
                || r_2.r(urlPath, cookiePath, false, 2)
                && (r_2.h(cookiePath, "/", false, 2) || urlPath.charAt(cookiePath.length()) == '/');
        if (pathMatches && (!cookie.f || url.a)) {
          matches = true;
        }
      }
      // Entries whose c is not after the current time are skipped here but stay in the map.
      if (matches && cookie.c > now) {
        result.add(cookie);
      }
    }
    return result;
  }

  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> tcookies) {
    logger.f("saving {} cookies from response {}", tcookies.size(), UrlSanitizer.sanitizeHttpUrl(url));
    long now = System.currentTimeMillis();
    for (Cookie cookie : tcookies) {
      // A cookie failing this check is not stored and also deletes any stored entry with the same
      // key.
      if (cookie.c > now) {
        logger.A("adding cookie {}", cookie.a);
        cookies.put(cookieKey(cookie), cookie);
      } else {
        logger.A("removing cookie {}", cookie.a);
        cookies.remove(cookieKey(cookie));
      }
    }
  }

  public void clear() {
    logger.b("clearing cookies, count: {}", cookies.size());
    cookies.clear();
  }

  /**
   * Two cookies that agree on both d and a share one slot.
   */
  public final String cookieKey(Cookie cookie) {
    return cookie.d + "/" + cookie.a;
  }

  public void loadFromAuthManager(AuthManager authManager) {
    logger.n("loading cookies from auth manager");

    // Nothing is loaded unless the CookieSession token is valid and not empty.
    if (authManager != null && authManager.isTokenValid(LoginMethod.CookieSession)) {
      String rawCookies = authManager.getAuthToken(LoginMethod.CookieSession);
      if (rawCookies.length() > 0) {
        try {
          long expiresAt = authManager.getTokenExpiration(LoginMethod.CookieSession).getTime();
          AxonSessionCookies axonSessionCookies = AxonSessionCookies.fromCookieHeader(rawCookies, expiresAt);
          Iterator<AxonSessionCookie> iterator = axonSessionCookies.cookies.iterator();

          while (iterator.hasNext()) {
            AxonSessionCookie apiCookie = iterator.next();
            Cookie.Builder sb = new Cookie.Builder();
            String name = apiCookie.name;
            // A failed check aborts the rest of the loop. Cookies added before it stay in the map.
            if (!Intrinsics.areEqual(v_2.R(name).toString(), name)) {
              throw new IllegalArgumentException("name is not trimmed");
            }
            sb.a = name;
            String value = apiCookie.value;
            if (!Intrinsics.areEqual(v_2.R(value).toString(), value)) {
              throw new IllegalArgumentException("value is not trimmed");
            }
            sb.b = value;
            // non-positive expiries become the minimum, later ones are capped
            long cookieExpiresAt;
            if (expiresAt <= 0L) {
              cookieExpiresAt = Long.MIN_VALUE;
            } else {
              cookieExpiresAt = expiresAt;
            }
            // Every cookie from one load gets the same token expiration.
            if (cookieExpiresAt > 253402300799999L) {
              cookieExpiresAt = 253402300799999L;
            }
            sb.c = cookieExpiresAt;
            sb.g = true;
            // An unrecognised domain throws here and ends the whole load through the catch below.
            String agencyDomain = authManager.getAgencyDomain();
            String canonicalDomain = g_2.d(agencyDomain);
            if (canonicalDomain == null) {
              throw new IllegalArgumentException("unexpected domain: " + agencyDomain);
            }
            sb.d = canonicalDomain;
            sb.h = false;
            sb.f = true;
            Cookie sessionCookie = sb.a();
            logger.A("adding cookie {}", sessionCookie.a);
            cookies.put(cookieKey(sessionCookie), sessionCookie);
          }
        } catch (IllegalArgumentException e) {
          // Only IllegalArgumentException is caught. Any other exception from the auth manager
          // reaches the constructor.
          logger.m(e.getMessage(), e);
        }
      } else {
        logger.n("auth secret has no value");
      }
    } else {
      logger.n("no valid auth token");
    }
  }

  /**
   * Adds to the map without clearing it. Later token changes are picked up only by calling
   * loadFromAuthManager again.
   */
  public BasicCookieJar(AuthManager authManager) {
    loadFromAuthManager(authManager);
  }
}
