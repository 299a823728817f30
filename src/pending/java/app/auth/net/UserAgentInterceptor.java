package app.auth.net;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import qe.j0_2;

import vh.Headers;
import vh.HttpUrl;
import vh.Interceptor;
import vh.Request;
import vh.RequestBody;
import vh.Response;

/**
 * Adds the http.agent system property as User-Agent when the request has none. An existing header
 * is never replaced, and a missing property leaves the request unchanged.
 */
public class UserAgentInterceptor implements Interceptor {
	@Override public Response intercept(Interceptor.Chain chain) {
		Request request = chain.h();
		String userAgent = System.getProperty("http.agent");
		if (userAgent != null) {
			if (request.b("User-Agent") == null) {
				// rebuild the request with the User-Agent header added
				new LinkedHashMap<>();
				HttpUrl url = request.b;
				String method = request.c;
				RequestBody body = request.e;
				Map tags;
				if (request.f.isEmpty()) {
					tags = new LinkedHashMap<>();
				} else {
					tags = j0_2.h(request.f);
				}
				Headers.Builder headersBuilder = request.d.h();
				headersBuilder.a("User-Agent", userAgent);
				if (url == null) {
					throw new IllegalStateException("url == null");
				}
				Headers headers = headersBuilder.c();
				byte[] emptyBytes = wh.c_2.a;
				Map immutableTags;
				if (tags.isEmpty()) {
					immutableTags = qe.a0_2.o;
				} else {
					immutableTags = Collections.unmodifiableMap(new LinkedHashMap<>(tags));
				}
				// The rebuilt request keeps url, method, body and tags; only the headers differ.
				request = new Request(url, method, headers, body, immutableTags);
			}
		}
		return chain.proceed(request);
	}

}
