/*
 * Logs around chain.proceed. First the sanitized request line goes out, and with BODY also the
 * headers and any text request body. It then times the call and logs the status and duration, or
 * the failure. With BODY it also logs the response headers and a peeked text body. The response is
 * returned untouched.
 */
package logging;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.log.redaction.UrlSanitizer;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs each HTTP call to the app log. BASIC logs the request line and the response status; BODY
 * also logs headers and text bodies, cut at maxBytes. URLs are sanitized (no query, ids masked).
 */
public class LoggingInterceptor implements Interceptor {

    public enum Level {
        BASIC,
        BODY
    }

    private static final Logger log = LoggerFactory.getLogger("OkHttp");

    private final Level level;
    private final int maxBytes;

    public LoggingInterceptor(Level level, int maxBytes) {
        this.level = level;
        this.maxBytes = maxBytes;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        boolean logBody = level == Level.BODY;

        String url = UrlSanitizer.sanitizeHttpUrl(request.url());
        log.debug("--> {} {}", request.method(), url);
        if (logBody) {
            logHeaders(request.headers());
        }
        RequestBody requestBody = request.body();
        if (logBody && requestBody != null && isText(requestBody.contentType())) {
            // The whole request body is copied into memory before cut shortens the logged text.
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);
            log.debug("{}", cut(buffer.readString(StandardCharsets.UTF_8)));
        }

        // Timing starts after request logging, so it covers proceed alone: the network and
        // interceptors further down the chain.
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            log.debug("<-- HTTP FAILED {}: {}", url, e.toString());
            throw e;
        }
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start);
        log.debug("<-- {} {} ({}ms)", response.code(), url, tookMs);
        if (logBody) {
            logHeaders(response.headers());
        }
        ResponseBody body = response.body();
        if (logBody && body != null && isText(body.contentType())) {
            // peekBody copies at most maxBytes without consuming the original, so the caller can
            // still read the full body.
            ResponseBody peeked = response.peekBody(maxBytes);
            log.debug("{}", cut(peeked.string()));
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0; i < headers.size(); i++) {
            String name = headers.name(i);
            // The name test ignores case; only the value is replaced, and the name is still
            // logged.
            boolean masked = name.equalsIgnoreCase("Authorization")
                    || name.equalsIgnoreCase("Proxy-Authorization")
                    || name.equalsIgnoreCase("Cookie")
                    || name.equalsIgnoreCase("Set-Cookie");
            log.debug("{}: {}", name, masked ? "***" : headers.value(i));
        }
    }

    /**
     * A null type means no body logging. text/plain and application/json pass, image/png does not,
     * and application/problem+json passes the json test.
     */
    private static boolean isText(MediaType type) {
        if (type == null) {
            return false;
        }
        String subtype = type.subtype().toLowerCase(Locale.ROOT);
        return type.type().equals("text") || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded");
    }

    /**
     * Counts UTF-8 bytes, not characters. With maxBytes 10, a 25-byte text logs its first 10 bytes
     * plus "… (25 bytes)". A cut inside a multi-byte character decodes to a replacement character.
     */
    private String cut(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        if (bytes.length <= maxBytes) {
            return text;
        }
        return new String(bytes, 0, maxBytes, StandardCharsets.UTF_8) + "… (" + bytes.length + " bytes)";
    }
}
