/*
 * Rewrites requests whose URL uses placeholders: a placeholder host becomes the agency domain, and
 * every agency-id placeholder in the encoded path becomes the agency id, both taken from
 * AuthManager. A per-request header can supply the domain instead, and it is stripped before the
 * request goes down the chain.
 */
package app.network;

import app.login.AuthManager;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class DomainInterceptor implements Interceptor {
    private static final String BASE_URL_OVERRIDE = "X-__DOMAIN_OVERRIDE__";
    private static final String HOST_PLACEHOLDER = "agency__domain__placeholder";
    private static final String AGENCY_ID_PLACEHOLDER = "agency__id__placeholder";

    public AuthManager settings;

    public DomainInterceptor(AuthManager settings) {
        this.settings = settings;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request req = chain.request();
        HttpUrl url = req.url();

        String override = req.header(BASE_URL_OVERRIDE);

        // The header value wins over the stored domain even when it is empty, and in that case the
        // host is left unchanged.
        String domain = override == null ? settings.getAgencyDomain() : override;
        if (override != null) {
            // the override header is only meant for this interceptor
            Request.Builder builder = req.newBuilder();
            builder.removeHeader(BASE_URL_OVERRIDE);
            req = builder.build();
        }

        // The host is replaced only when it is the placeholder and the domain is not empty.
        if (url.host().equals(HOST_PLACEHOLDER) && !TextUtils.isEmpty(domain)) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            urlBuilder.host(domain);
            url = urlBuilder.build();
            req = req.newBuilder().url(url).build();
        }

        // This reads url, which already holds the new host, so the path rewrite keeps the host
        // change.
        String path = url.encodedPath();
        if (path.contains(AGENCY_ID_PLACEHOLDER)) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            // String.replace swaps every occurrence: with agency id 42,
            // /v1/agency__id__placeholder/items becomes /v1/42/items.
            String pathT = path.replace(AGENCY_ID_PLACEHOLDER, settings.getAgencyId());
            if (!pathT.startsWith("/")) {
                throw new IllegalArgumentException("unexpected encodedPath: " + pathT);
            }
            urlBuilder.encodedPath(pathT);
            url = urlBuilder.build();
            req = req.newBuilder().url(url).build();
        }

        return chain.proceed(req);
    }
}
