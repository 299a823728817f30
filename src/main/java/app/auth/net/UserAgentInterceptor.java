package app.auth.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the http.agent system property as User-Agent when the request has none. An existing header
 * is never replaced, and a missing property leaves the request unchanged.
 */
public class UserAgentInterceptor implements Interceptor {
	@Override public Response intercept(Interceptor.Chain chain) throws IOException {
		Request request = chain.request();
		String userAgent = System.getProperty("http.agent");
		if (userAgent != null) {
			if (request.header("User-Agent") == null) {
				// rebuild the request with the User-Agent header added
				// The rebuilt request keeps url, method, body and tags; only the headers differ.
				request = request.newBuilder().addHeader("User-Agent", userAgent).build();
			}
		}
		return chain.proceed(request);
	}

}
