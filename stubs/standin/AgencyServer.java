// Stand-in for the agency's server (https://<agency>.ixlevik.com and the region servers) for tests: NOT the real service.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * A small HTTPS server on 127.0.0.1 that answers the calls the app makes to its agency server.
 * <p>
 * Sign-in (login form, session check, session, OAuth token, the web sign-in page, logout) is a plain
 * stand-in: a fixed table of two agencies with one user each, {@link #DEMO_AGENCY} ({@link #DEMO_USER}, native
 * login) and the federated {@link #ACME_AGENCY} ({@link #ACME_USER}, whose sign-in page at its own domain stands
 * for its SSO page and returns to the app by its return link). The agency lookup answers from that table.
 * Everything else keeps real state in memory and answers from it: mobile config (one for both agencies),
 * evidence ingestion (evidence, files, blocks, completion, cancel, audit events), citizen invites and log uploads.
 * <p>
 * TLS: the key pair in stubs/standin/server.p12 is a test-only, self-signed key made for this stand-in
 * (CN=ixlevik.com, SAN ixlevik.com, *.ixlevik.com, localhost, 127.0.0.1); stubs/standin/truststore.p12 holds
 * only its certificate. Both use {@link #KEYSTORE_PASSWORD}. The key store is read from the FILE path
 * {@link #KEYSTORE_PATH}, relative to the working directory (the project root under Maven).
 */
public class AgencyServer {
    /** Test-only key store of this stand-in (not a class-path resource). */
    public static final String KEYSTORE_PATH = "stubs/standin/server.p12";
    public static final String KEYSTORE_PASSWORD = "standin-test";

    public static final String DEMO_AGENCY = "demo";
    public static final String DEMO_AGENCY_NAME = "Demo Agency";
    public static final String DEMO_DOMAIN = "demo.ixlevik.com";
    public static final String DEMO_AGENCY_ID = "5f1c2a3b-4d5e-4f60-8a7b-9c0d1e2f3a4b";
    public static final String DEMO_USER = "demo.officer";
    public static final String DEMO_PASSWORD = "demo-password";
    public static final String DEMO_USER_ID = "0a1b2c3d-4e5f-4a6b-8c7d-8e9f0a1b2c3d";
    public static final String DEMO_FIRST_NAME = "Dana";
    public static final String DEMO_LAST_NAME = "Demo";
    public static final String DEMO_BADGE = "D-1001";
    public static final String DEMO_COUNTRY = "US";
    public static final String ACME_AGENCY = "acme";
    public static final String ACME_DOMAIN = "acme.ixlevik.com";
    public static final String ACME_USER = "acme.officer";
    public static final String ACME_PASSWORD = "acme-password";

    /** The two session cookies the login sets; the app reads both from Set-Cookie. */
    public static final String TASER_COOKIE = "TASEREVIDENCECOM";
    public static final String WEB_COOKIE = "AXONSESSION";
    /** Lifetime of a session and of a token. */
    public static final long SESSION_SECONDS = 24 * 60 * 60;
    /** Login error code the app shows as "invalid credentials". */
    public static final int ERROR_INVALID_CREDENTIALS = 10010;

    private static final Gson GSON = new Gson();
    private static final String INGEST = "^/api/v2/ingestion/agency/([^/]+)";
    private static final Pattern CREATE_EVIDENCE = Pattern.compile(INGEST + "/create-evidence$");
    private static final Pattern EVIDENCE = Pattern.compile(INGEST + "/evidence/([^/]+)$");
    private static final Pattern EVIDENCE_ACTION =
            Pattern.compile(INGEST + "/evidence/([^/]+)/(attach-file|complete-evidence|cancel-evidence|audit-events)$");
    private static final Pattern FILE = Pattern.compile(INGEST + "/evidence/([^/]+)/file/([^/]+)$");
    private static final Pattern FILE_ACTION = Pattern.compile(INGEST + "/evidence/([^/]+)/file/([^/]+)/(write-block|complete-file)$");
    private static final Pattern MOBILE_CONFIG = Pattern.compile("^/api/v1/agencies/([^/]+)/mobile/config$");
    private static final Pattern INVITE = Pattern.compile("^/api/v1/agencies/([^/]+)/pes/portals/direct$");
    private static final Pattern LOGS =
            Pattern.compile("^/api/v1/agencies/([^/]+)/devices/([^/]+)/deviceModel/([^/]+)/logs/([^/]+)$");
    private static final Pattern OAUTH_TOKEN = Pattern.compile("^/api/oauth2/token(/mobile-citizen|/mobile-adm)?$");

    /** One agency of the fixed table, with its one user. */
    private static final class Agency {
        final String key, name, domain, id, user, password, userId, firstName, lastName, badge;
        final boolean federated;

        Agency(String key, String name, String domain, String id, boolean federated, String user, String password,
               String userId, String firstName, String lastName, String badge) {
            this.key = key;
            this.name = name;
            this.domain = domain;
            this.id = id;
            this.federated = federated;
            this.user = user;
            this.password = password;
            this.userId = userId;
            this.firstName = firstName;
            this.lastName = lastName;
            this.badge = badge;
        }
    }

    private static final Agency DEMO = new Agency(DEMO_AGENCY, DEMO_AGENCY_NAME, DEMO_DOMAIN, DEMO_AGENCY_ID, false,
            DEMO_USER, DEMO_PASSWORD, DEMO_USER_ID, DEMO_FIRST_NAME, DEMO_LAST_NAME, DEMO_BADGE);
    private static final Agency[] AGENCIES = {DEMO, new Agency(ACME_AGENCY, "Acme County Police", ACME_DOMAIN,
            "9e8d7c6b-5a49-4382-9170-6f5e4d3c2b1a", true, ACME_USER, ACME_PASSWORD,
            "1b2c3d4e-5f60-4a7b-8c9d-0e1f2a3b4c5d", "Alex", "Acme", "A-2002")};

    /** A signed-in session of an agency's user: the values of both cookies. */
    private static final class Session {
        final Agency agency;
        final String taser = newSecret();
        final String web = newSecret();
        final long expiresAt = System.currentTimeMillis() + SESSION_SECONDS * 1000;

        Session(Agency agency) {
            this.agency = agency;
        }
    }

    private static final class Token {
        final String scope;
        final Session session;
        final long expiresOn = System.currentTimeMillis() + SESSION_SECONDS * 1000;

        Token(String scope, Session session) {
            this.scope = scope;
            this.session = session;
        }
    }

    private static final class EvidenceRecord {
        final UUID id = UUID.randomUUID();
        final String uniqueKey;
        JsonElement metadata;
        String status = "active";
        final long expires = System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000;
        final Map<UUID, FileRecord> files = new LinkedHashMap<>();
        final List<JsonElement> auditEvents = new ArrayList<>();

        EvidenceRecord(String uniqueKey, JsonElement metadata) {
            this.uniqueKey = uniqueKey;
            this.metadata = metadata;
        }
    }

    private static final class FileRecord {
        final UUID id = UUID.randomUUID();
        final JsonObject attached; // the attach-file request as sent (name, size, mediaType, signature, ...)
        final String uniqueKey;
        String status = "active";
        final long expires = System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000;
        final TreeMap<Integer, byte[]> blocks = new TreeMap<>();
        final Map<Integer, JsonObject> blockInfo = new HashMap<>();

        FileRecord(JsonObject attached, String uniqueKey) {
            this.attached = attached;
            this.uniqueKey = uniqueKey;
        }

        byte[] bytes() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] b : blocks.values()) {
                out.writeBytes(b);
            }
            return out.toByteArray();
        }
    }

    /** One uploaded log file, as the multipart "log" part carried it. */
    public static final class UploadedLog {
        public final String agencyId;
        public final String deviceId;
        public final String deviceModel;
        public final String logVariant;
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        UploadedLog(String agencyId, String deviceId, String deviceModel, String logVariant,
                    String fileName, String contentType, byte[] bytes) {
            this.agencyId = agencyId;
            this.deviceId = deviceId;
            this.deviceModel = deviceModel;
            this.logVariant = logVariant;
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code, String reason) {
            super(reason);
            this.code = code;
        }
    }

    private final int requestedPort;
    private HttpsServer server;
    private ExecutorService executor;

    private final Map<String, Session> sessionsByCookie = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();
    private final Map<UUID, EvidenceRecord> evidence = new LinkedHashMap<>();
    private final List<JsonObject> invites = new ArrayList<>();
    private final List<UploadedLog> logs = new ArrayList<>();
    private final JsonObject mobileConfig = defaultMobileConfig();

    /** @param port 443 for the app; 0 picks a free port (see {@link #port()}) */
    public AgencyServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        SSLContext ssl;
        try (InputStream in = new FileInputStream(KEYSTORE_PATH)) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot load " + KEYSTORE_PATH, e);
        }
        HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(ssl));
        s.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                AgencyServer.this.handle(ex);
            }
        });
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "agency-standin");
                t.setDaemon(true);
                return t;
            }
        });
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized int port() {
        return server == null ? requestedPort : server.getAddress().getPort();
    }

    // ---- read-only views for tests ----

    public synchronized int evidenceCount() {
        return evidence.size();
    }

    public synchronized List<UUID> evidenceIds() {
        return new ArrayList<>(evidence.keySet());
    }

    /** Ingestion status (active, completed, cancelled) of an evidence, or null when unknown. */
    public synchronized String evidenceStatus(UUID evidenceId) {
        EvidenceRecord e = evidence.get(evidenceId);
        return e == null ? null : e.status;
    }

    public synchronized List<UUID> fileIds(UUID evidenceId) {
        EvidenceRecord e = evidence.get(evidenceId);
        return e == null ? Collections.emptyList() : new ArrayList<>(e.files.keySet());
    }

    /** The file's received blocks joined in index order, or null when unknown. */
    public synchronized byte[] storedBytes(UUID evidenceId, UUID fileId) {
        FileRecord f = findFile(evidenceId, fileId);
        return f == null ? null : f.bytes();
    }

    /** The attach-file request as the app sent it, or null when unknown. */
    public synchronized JsonObject attachedFile(UUID evidenceId, UUID fileId) {
        FileRecord f = findFile(evidenceId, fileId);
        return f == null ? null : f.attached.deepCopy();
    }

    /** Audit events posted for an evidence, each as its JSON text. */
    public synchronized List<String> auditEvents(UUID evidenceId) {
        EvidenceRecord e = evidence.get(evidenceId);
        List<String> out = new ArrayList<>();
        if (e != null) {
            for (JsonElement ev : e.auditEvents) {
                out.add(ev.toString());
            }
        }
        return out;
    }

    public synchronized List<UploadedLog> uploadedLogs() {
        return new ArrayList<>(logs);
    }

    /** Stored citizen invites, each as the JSON text of its "data" object. */
    public synchronized List<String> invites() {
        List<String> out = new ArrayList<>();
        for (JsonObject o : invites) {
            out.add(o.toString());
        }
        return out;
    }

    /** Replaces one top-level member of the mobile config (e.g. "autoUpload", true). */
    public synchronized void setMobileConfigValue(String key, Object value) {
        mobileConfig.add(key, GSON.toJsonTree(value));
    }

    public synchronized int sessionCount() {
        return sessionsByCookie.size() / 2;
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                route(ex, body);
            }
        } catch (HttpError e) {
            sendError(ex, e.code, e.getMessage());
        } catch (RuntimeException e) {
            sendError(ex, 400, "bad request: " + e);
        } finally {
            ex.close();
        }
    }

    private void route(HttpExchange ex, byte[] body) throws IOException, HttpError {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        Matcher m;

        if (path.equals("/") || path.equals("/index.aspx")) {
            String proc = query.getOrDefault("proc", "");
            String cls = query.getOrDefault("class", "");
            if (method.equals("POST") && cls.equals("Subscriber") && proc.equals("Login")) {
                login(ex, parseForm(new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("GET") && cls.equals("UIX") && proc.equals("SessionCheck")) {
                sessionCheck(ex);
            } else if (method.equals("POST") && cls.equals("Subscriber") && proc.equals("Logout")) {
                logout(ex);
            } else if (path.equals("/") && (method.equals("GET") || method.equals("POST"))) {
                webSignIn(ex, method.equals("POST") ? parseForm(new String(body, StandardCharsets.UTF_8)) : null);
            } else {
                throw new HttpError(404, "no such page");
            }
        } else if (path.equals("/api/v1/session") && method.equals("GET")) {
            session(ex);
        } else if ((m = OAUTH_TOKEN.matcher(path)).matches() && method.equals("POST")) {
            oauthToken(ex, m.group(1) == null ? "" : m.group(1), parseForm(new String(body, StandardCharsets.UTF_8)));
        } else if (path.equals("/api/oauth2/token") && method.equals("DELETE")) {
            revokeToken(ex);
        } else if (path.equals("/api/internal/v1/agencies") && method.equals("GET")) {
            agencyLookup(ex, query.get("domain"));
        } else if ((m = MOBILE_CONFIG.matcher(path)).matches() && method.equals("GET")) {
            // the app fetches its agency's config before any login too (the category picker after choosing the agency)
            requireAgency(m.group(1));
            sendJson(ex, 200, mobileConfig);
        } else if ((m = INVITE.matcher(path)).matches() && method.equals("POST")) {
            requireSession(ex);
            requireAgency(m.group(1));
            invite(ex, body);
        } else if ((m = LOGS.matcher(path)).matches() && method.equals("POST")) {
            logUpload(ex, m, body);
        } else if (path.startsWith("/api/v2/ingestion/")) {
            requireSession(ex);
            ingestion(ex, method, path, body);
        } else {
            throw new HttpError(404, "no such path: " + path);
        }
    }

    // ---- sign-in stand-in ----

    private void login(HttpExchange ex, Map<String, String> form) throws IOException {
        JsonObject xml = new JsonObject();
        JsonObject loginResult = new JsonObject();
        if (DEMO_USER.equalsIgnoreCase(form.getOrDefault("username", ""))
                && DEMO_PASSWORD.equals(form.get("password"))) {
            Session s = newSession(DEMO);
            setSessionCookies(ex, s);
            JsonObject session = new JsonObject();
            session.addProperty("guid", compact(DEMO_USER_ID));
            session.addProperty("subscriber_username", DEMO_USER);
            session.addProperty("subscriber_first_name", DEMO_FIRST_NAME);
            session.addProperty("subscriber_last_name", DEMO_LAST_NAME);
            session.addProperty("subscriber_badge_id", DEMO_BADGE);
            session.addProperty("partner_id", compact(DEMO_AGENCY_ID));
            session.addProperty("partner_name", DEMO_AGENCY_NAME);
            xml.add("session", session);
            JsonObject partner = new JsonObject();
            partner.addProperty("country", DEMO_COUNTRY);
            xml.add("partner", partner);
            loginResult.addProperty("success", true);
        } else {
            xml.add("session", new JsonObject());
            JsonObject error = new JsonObject();
            error.addProperty("code", ERROR_INVALID_CREDENTIALS);
            error.addProperty("message", "Invalid username or password");
            loginResult.add("error", error);
        }
        JsonObject subscriber = new JsonObject();
        subscriber.add("login", loginResult);
        xml.add("subscriber", subscriber);
        sendJson(ex, 200, wrap("xml", xml));
    }

    private void sessionCheck(HttpExchange ex) throws IOException, HttpError {
        Session s = requireSession(ex);
        long secondsLeft = Math.max(0, (s.expiresAt - System.currentTimeMillis()) / 1000);
        JsonObject check = new JsonObject();
        check.addProperty("seconds_left", Long.toString(secondsLeft));
        sendJson(ex, 200, wrap("xml", wrap("uix", wrap("session_check", check))));
    }

    private void logout(HttpExchange ex) throws IOException, HttpError {
        Session s = requireSession(ex);
        endSession(s);
        JsonObject ok = new JsonObject();
        ok.addProperty("success", true);
        sendJson(ex, 200, wrap("xml", wrap("subscriber", wrap("logout", ok))));
    }

    private void session(HttpExchange ex) throws IOException, HttpError {
        Agency a = requireSession(ex).agency;
        JsonObject userAttrs = new JsonObject();
        userAttrs.addProperty("username", a.user);
        userAttrs.addProperty("firstName", a.firstName);
        userAttrs.addProperty("lastName", a.lastName);
        userAttrs.addProperty("badgeNumber", a.badge);
        JsonObject user = new JsonObject();
        user.addProperty("id", a.userId);
        user.addProperty("type", "user");
        user.add("attributes", userAttrs);
        JsonObject agencyAttrs = new JsonObject();
        agencyAttrs.addProperty("name", a.name);
        agencyAttrs.addProperty("countryCode", DEMO_COUNTRY);
        agencyAttrs.addProperty("domain", a.domain);
        JsonObject agency = new JsonObject();
        agency.addProperty("id", a.id);
        agency.addProperty("type", "agency");
        agency.add("attributes", agencyAttrs);
        JsonObject region = new JsonObject();
        region.addProperty("ui_tracking_enabled", false);
        JsonObject data = new JsonObject();
        data.add("user", user);
        data.add("agency", agency);
        data.add("regionProperties", region);
        sendJson(ex, 200, wrap("data", data));
    }

    private void oauthToken(HttpExchange ex, String scope, Map<String, String> form) throws IOException, HttpError {
        if (!"axon_cookie".equals(form.get("grant_type"))) {
            throw new HttpError(400, "unsupported grant_type");
        }
        String cookie = form.getOrDefault("axon_cookie", "");
        int eq = cookie.indexOf('=');
        Session s = liveSession(eq >= 0 ? cookie.substring(eq + 1).trim() : cookie.trim());
        if (s == null) {
            throw new HttpError(401, "session cookie not valid");
        }
        String partner = form.get("partner_id");
        if (partner != null && !partner.isEmpty() && !compact(partner).equals(compact(s.agency.id))) {
            throw new HttpError(403, "partner_id is not the session's agency");
        }
        String value = newSecret();
        Token t = new Token(scope, s);
        tokens.put(value, t);
        JsonObject o = new JsonObject();
        o.addProperty("access_token", value);
        o.addProperty("token_type", "Bearer");
        o.addProperty("expires_on", t.expiresOn);
        sendJson(ex, 200, o);
    }

    private void revokeToken(HttpExchange ex) throws IOException, HttpError {
        String token = bearer(ex);
        if (token == null || tokens.remove(token) == null) {
            throw new HttpError(401, "no valid token");
        }
        send(ex, 204, null, null);
    }

    /**
     * The agency's web sign-in page (what a browser or WebView sees at https://<agency>/). Asked with a return_url
     * (ANDROID_IXLEVIK: the app com.ixlevik), as the app's SSO login asks, it returns there by a browser intent link
     * with the session token and its expiry (seconds).
     */
    private void webSignIn(HttpExchange ex, Map<String, String> form) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).split(":")[0];
        Agency a = findAgency(host);
        if (a == null) {
            a = DEMO;
        }
        String returnUrl = parseForm(ex.getRequestURI().getRawQuery()).get("return_url");
        if (form != null) {
            if (a.user.equalsIgnoreCase(form.getOrDefault("username", ""))
                    && a.password.equals(form.get("password"))) {
                Session s = newSession(a);
                setSessionCookies(ex, s);
                ex.getResponseHeaders().add("Location", returnUrl == null ? "/?signed_in=1"
                        : "intent://login#Intent;scheme=" + returnUrl.toLowerCase().replaceFirst("^android_", "com.").replace('_', '.')
                        + ";S.axonsession=" + s.web + ";S.expiry=" + s.expiresAt / 1000 + ";end");
                send(ex, 302, "text/html; charset=utf-8", "<html><body>Signed in.</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(ex, 401, "text/html; charset=utf-8", signInPage(a, "The username or password is incorrect."));
            return;
        }
        Session s = currentSession(ex);
        if (s != null) {
            send(ex, 200, "text/html; charset=utf-8",
                    ("<html><body><h1>" + s.agency.name + "</h1><p>Signed in as " + s.agency.user + ".</p></body></html>")
                            .getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(ex, 200, "text/html; charset=utf-8", signInPage(a, null));
    }

    /** The form posts to the page's own address, return_url included. */
    private static byte[] signInPage(Agency a, String error) {
        String html = "<html><head><title>Sign in</title></head><body><h1>" + a.name + "</h1>"
                + (error == null ? "" : "<p class=\"error\">" + error + "</p>")
                + "<form method=\"post\">"
                + "<input name=\"username\" type=\"text\"/><input name=\"password\" type=\"password\"/>"
                + "<button type=\"submit\">Sign in</button></form></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---- agency, config, invites, logs ----

    private void agencyLookup(HttpExchange ex, String domain) throws IOException, HttpError {
        String d = domain == null ? "" : domain.trim().toLowerCase();
        Agency a = findAgency(d);
        if (a == null) {
            throw new HttpError(404, "no agency for domain " + d);
        }
        JsonObject attrs = new JsonObject();
        attrs.addProperty("name", a.name);
        attrs.addProperty("domain", a.domain);
        attrs.addProperty("federated", a.federated);
        JsonObject data = new JsonObject();
        data.addProperty("id", a.id);
        data.addProperty("type", "agency");
        data.add("attributes", attrs);
        JsonObject meta = new JsonObject();
        meta.addProperty("admSsoBypass", false);
        JsonObject o = wrap("data", data);
        o.add("meta", meta);
        sendJson(ex, 200, o);
    }

    private static JsonObject defaultMobileConfig() {
        JsonObject idRegex = new JsonObject();
        idRegex.addProperty("regex", "^[A-Za-z0-9-]{1,32}$");
        idRegex.addProperty("descriptor", "Letters, digits and dashes, up to 32");
        idRegex.addProperty("isEnabled", true);
        JsonArray categories = new JsonArray();
        categories.add("Traffic");
        categories.add("Interview");
        categories.add("Incident");
        JsonObject agency = new JsonObject();
        agency.addProperty("name", DEMO_AGENCY_NAME);
        agency.addProperty("domain", DEMO_DOMAIN);
        agency.add("idRegex", idRegex);
        agency.add("categories", categories);
        JsonObject citizen = new JsonObject();
        citizen.addProperty("requireFirstName", true);
        citizen.addProperty("requireMiddleName", false);
        citizen.addProperty("requireLastName", true);
        citizen.addProperty("requireDateOfBirth", false);
        citizen.addProperty("allowAnonymous", true);
        citizen.addProperty("id", "optional");
        citizen.addProperty("categories", "optional");
        citizen.addProperty("description", "optional");
        JsonObject cfg = new JsonObject();
        cfg.addProperty("version", 1);
        cfg.add("agency", agency);
        cfg.addProperty("uiTrackingEnabled", false);
        cfg.addProperty("dateGenerated", System.currentTimeMillis());
        cfg.add("citizenDirect", citizen);
        cfg.addProperty("allowImport", true);
        cfg.addProperty("autoUpload", false);
        cfg.addProperty("allowUploadWithoutEvidenceId", true);
        cfg.addProperty("allowUploadWithoutCategory", true);
        cfg.addProperty("allowCapturePhoto", true);
        cfg.addProperty("allowCaptureVideo", true);
        cfg.addProperty("allowCaptureAudio", true);
        cfg.addProperty("allowDeleteEvidence", false);
        return cfg;
    }

    private void invite(HttpExchange ex, byte[] body) throws IOException, HttpError {
        JsonObject data = parseObject(body).getAsJsonObject("data");
        if (data == null || !"pesDirectPortal".equals(str(data, "type")) || !data.has("attributes")) {
            throw new HttpError(400, "expected data of type pesDirectPortal with attributes");
        }
        JsonObject attrs = data.getAsJsonObject("attributes");
        boolean hasContact = attrs.has("email") || attrs.has("phone");
        JsonObject stored = data.deepCopy();
        String id = UUID.randomUUID().toString();
        stored.addProperty("id", id);
        invites.add(stored);
        JsonObject outAttrs = new JsonObject();
        outAttrs.addProperty("linkStatus", hasContact ? "sent" : "created");
        JsonObject out = new JsonObject();
        out.addProperty("type", "pesDirectPortal");
        out.addProperty("id", id);
        out.add("attributes", outAttrs);
        sendJson(ex, 201, wrap("data", out));
    }

    private void logUpload(HttpExchange ex, Matcher m, byte[] body) throws IOException, HttpError {
        requireSession(ex); // the app sends its cookie session
        requireAgency(m.group(1));
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        String[] part = multipartPart(contentType, body, "log");
        if (part == null) {
            throw new HttpError(400, "multipart part \"log\" missing");
        }
        byte[] bytes = part[2].getBytes(StandardCharsets.ISO_8859_1);
        logs.add(new UploadedLog(m.group(1), decode(m.group(2)), decode(m.group(3)), decode(m.group(4)),
                part[0], part[1], bytes));
        JsonObject o = new JsonObject();
        o.addProperty("id", logs.size());
        o.addProperty("size", bytes.length);
        sendJson(ex, 201, o);
    }

    /** Returns {fileName, contentType, content as ISO-8859-1 text} of the named part, or null. */
    private static String[] multipartPart(String contentType, byte[] body, String name) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return null;
        }
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return null;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + b.group(1);
        for (String section : text.split(Pattern.quote(delimiter))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!n.find() || !n.group(1).equals(name)) {
                continue;
            }
            Matcher f = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            Matcher t = Pattern.compile("(?i)content-type:\\s*([^\r\n]+)").matcher(headers);
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            return new String[]{f.find() ? f.group(1) : null, t.find() ? t.group(1).trim() : null, content};
        }
        return null;
    }

    // ---- ingestion ----

    private void ingestion(HttpExchange ex, String method, String path, byte[] body) throws IOException, HttpError {
        Matcher m;
        if ((m = CREATE_EVIDENCE.matcher(path)).matches() && method.equals("POST")) {
            requireAgency(m.group(1));
            createEvidence(ex, parseObject(body));
        } else if ((m = EVIDENCE.matcher(path)).matches() && method.equals("GET")) {
            requireAgency(m.group(1));
            sendJson(ex, 200, evidenceJson(findEvidence(m.group(2))));
        } else if ((m = EVIDENCE_ACTION.matcher(path)).matches() && method.equals("POST")) {
            requireAgency(m.group(1));
            EvidenceRecord e = findEvidence(m.group(2));
            switch (m.group(3)) {
                case "attach-file":
                    attachFile(ex, e, parseObject(body));
                    break;
                case "complete-evidence":
                    completeEvidence(ex, e, parseObject(body));
                    break;
                case "cancel-evidence":
                    if (!e.status.equals("completed")) {
                        e.status = "cancelled";
                        for (FileRecord f : e.files.values()) {
                            if (!f.status.equals("completed")) {
                                f.status = "cancelled";
                            }
                        }
                    }
                    sendJson(ex, 200, evidenceJson(e));
                    break;
                default: // audit-events
                    JsonObject audit = parseObject(body);
                    if (!audit.has("events") || !audit.get("events").isJsonArray()) {
                        throw new HttpError(400, "events missing");
                    }
                    for (JsonElement ev : audit.getAsJsonArray("events")) {
                        e.auditEvents.add(ev);
                    }
                    sendJson(ex, 200, audit);
            }
        } else if ((m = FILE.matcher(path)).matches() && method.equals("GET")) {
            requireAgency(m.group(1));
            EvidenceRecord e = findEvidence(m.group(2));
            sendJson(ex, 200, fileJson(e, findFile(e, m.group(3))));
        } else if ((m = FILE_ACTION.matcher(path)).matches() && method.equals("POST")) {
            requireAgency(m.group(1));
            EvidenceRecord e = findEvidence(m.group(2));
            FileRecord f = findFile(e, m.group(3));
            if (m.group(4).equals("write-block")) {
                writeBlock(ex, e, f, body);
            } else {
                completeFile(ex, e, f, parseObject(body));
            }
        } else {
            throw new HttpError(404, "no such path: " + path);
        }
    }

    private void createEvidence(HttpExchange ex, JsonObject req) throws IOException, HttpError {
        JsonObject ingestion = req.getAsJsonObject("ingestion");
        String uniqueKey = ingestion == null ? null : str(ingestion, "uniqueKey");
        if (uniqueKey == null || uniqueKey.isEmpty()) {
            throw new HttpError(400, "ingestion.uniqueKey is required");
        }
        // The unique key makes creation idempotent: a live evidence with the same key is answered again.
        for (EvidenceRecord e : evidence.values()) {
            if (e.uniqueKey.equals(uniqueKey) && !e.status.equals("cancelled")) {
                sendJson(ex, 200, evidenceJson(e));
                return;
            }
        }
        EvidenceRecord e = new EvidenceRecord(uniqueKey, req.get("metadata"));
        evidence.put(e.id, e);
        sendJson(ex, 201, evidenceJson(e));
    }

    private void attachFile(HttpExchange ex, EvidenceRecord e, JsonObject req) throws IOException, HttpError {
        requireActive(e);
        if (str(req, "name") == null || !req.has("size") || !req.has("mediaType")) {
            throw new HttpError(400, "name, size and mediaType are required");
        }
        JsonObject ingestion = req.getAsJsonObject("ingestion");
        String uniqueKey = ingestion == null ? null : str(ingestion, "uniqueKey");
        for (FileRecord f : e.files.values()) {
            if (uniqueKey != null && uniqueKey.equals(f.uniqueKey) && !f.status.equals("cancelled")) {
                sendJson(ex, 200, fileJson(e, f));
                return;
            }
        }
        FileRecord f = new FileRecord(req, uniqueKey == null ? UUID.randomUUID().toString() : uniqueKey);
        e.files.put(f.id, f);
        sendJson(ex, 201, fileJson(e, f));
    }

    private void writeBlock(HttpExchange ex, EvidenceRecord e, FileRecord f, byte[] body) throws IOException, HttpError {
        requireActive(e);
        if (!f.status.equals("active")) {
            throw new HttpError(409, "file is " + f.status);
        }
        String header = ex.getRequestHeaders().getFirst("x-file-block");
        if (header == null) {
            throw new HttpError(400, "x-file-block header missing");
        }
        JsonObject block = JsonParser.parseString(
                new String(Base64.getDecoder().decode(header.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        int index = block.get("index").getAsInt();
        long size = block.get("size").getAsLong();
        if (index < 0) {
            throw new HttpError(400, "negative block index");
        }
        if (size != body.length) {
            throw new HttpError(400, "block size " + size + " but " + body.length + " bytes received");
        }
        checkSignature(block.getAsJsonObject("signature"), body, "block " + index);
        f.blocks.put(index, body);
        JsonObject stored = new JsonObject();
        stored.addProperty("index", index);
        stored.addProperty("size", size);
        stored.add("signature", block.has("signature") ? block.get("signature") : signatureOf(body));
        stored.addProperty("etag", hex(digest("MD5", body)));
        f.blockInfo.put(index, stored);
        sendJson(ex, 201, stored);
    }

    private void completeFile(HttpExchange ex, EvidenceRecord e, FileRecord f, JsonObject req) throws IOException, HttpError {
        if (f.status.equals("completed")) {
            sendJson(ex, 200, fileJson(e, f));
            return;
        }
        requireActive(e);
        if (!f.status.equals("active")) {
            throw new HttpError(409, "file is " + f.status);
        }
        int expected = 0;
        for (int index : f.blocks.keySet()) {
            if (index != expected++) {
                throw new HttpError(400, "block " + (expected - 1) + " missing");
            }
        }
        byte[] bytes = f.bytes();
        long declared = req.has("size") ? req.get("size").getAsLong() : f.attached.get("size").getAsLong();
        if (bytes.length != declared || bytes.length != f.attached.get("size").getAsLong()) {
            throw new HttpError(400, "file size " + declared + " but " + bytes.length + " bytes received");
        }
        JsonObject signature = req.has("signature") ? req.getAsJsonObject("signature") : f.attached.getAsJsonObject("signature");
        checkSignature(signature, bytes, "file");
        f.status = "completed";
        sendJson(ex, 200, fileJson(e, f));
    }

    private void completeEvidence(HttpExchange ex, EvidenceRecord e, JsonObject req) throws IOException, HttpError {
        if (e.status.equals("completed")) {
            sendJson(ex, 200, evidenceJson(e));
            return;
        }
        requireActive(e);
        if (e.files.isEmpty()) {
            throw new HttpError(400, "no file attached");
        }
        for (FileRecord f : e.files.values()) {
            if (f.status.equals("active")) {
                throw new HttpError(400, "file " + f.id + " is not complete");
            }
        }
        if (req.has("metadata") && !req.get("metadata").isJsonNull()) {
            e.metadata = req.get("metadata");
        }
        e.status = "completed";
        sendJson(ex, 200, evidenceJson(e));
    }

    private JsonObject evidenceJson(EvidenceRecord e) {
        JsonArray attached = new JsonArray();
        for (FileRecord f : e.files.values()) {
            JsonObject ref = new JsonObject();
            ref.addProperty("id", f.id.toString());
            ref.add("ingestion", ingestInfo(f.uniqueKey, f.status, f.expires, filePath(e, f)));
            attached.add(ref);
        }
        JsonObject relationships = new JsonObject();
        relationships.add("thumbnails", new JsonArray());
        relationships.add("attachedFiles", attached);
        JsonObject ingestion = ingestInfo(e.uniqueKey, e.status, e.expires, evidencePath(e));
        ingestion.add("relationships", relationships);
        JsonObject o = new JsonObject();
        o.addProperty("id", e.id.toString());
        o.add("ingestion", ingestion);
        if (e.metadata != null && !e.metadata.isJsonNull()) {
            o.add("metadata", e.metadata);
        }
        return o;
    }

    private JsonObject fileJson(EvidenceRecord e, FileRecord f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id.toString());
        for (Map.Entry<String, JsonElement> member : f.attached.entrySet()) {
            if (!member.getKey().equals("id") && !member.getKey().equals("ingestion")) {
                o.add(member.getKey(), member.getValue().deepCopy());
            }
        }
        JsonObject parent = new JsonObject();
        parent.addProperty("id", e.id.toString());
        parent.add("ingestion", ingestInfo(e.uniqueKey, e.status, e.expires, evidencePath(e)));
        JsonArray received = new JsonArray();
        for (int index : f.blocks.keySet()) {
            received.add(f.blockInfo.get(index));
        }
        JsonObject relationships = new JsonObject();
        relationships.add("parentEvidence", parent);
        relationships.add("receivedBlocks", received);
        JsonObject ingestion = ingestInfo(f.uniqueKey, f.status, f.expires, filePath(e, f));
        ingestion.add("relationships", relationships);
        o.add("ingestion", ingestion);
        return o;
    }

    private static JsonObject ingestInfo(String uniqueKey, String status, long expires, String href) {
        JsonObject o = new JsonObject();
        o.addProperty("uniqueKey", uniqueKey);
        o.addProperty("status", status);
        o.addProperty("expires", expires);
        o.addProperty("href", href);
        return o;
    }

    private static String evidencePath(EvidenceRecord e) {
        return "https://" + DEMO_DOMAIN + "/api/v2/ingestion/agency/" + DEMO_AGENCY_ID + "/evidence/" + e.id;
    }

    private static String filePath(EvidenceRecord e, FileRecord f) {
        return evidencePath(e) + "/file/" + f.id;
    }

    private EvidenceRecord findEvidence(String id) throws HttpError {
        EvidenceRecord e = evidence.get(parseUuid(id));
        if (e == null) {
            throw new HttpError(404, "no evidence " + id);
        }
        return e;
    }

    private FileRecord findFile(EvidenceRecord e, String id) throws HttpError {
        FileRecord f = e.files.get(parseUuid(id));
        if (f == null) {
            throw new HttpError(404, "no file " + id);
        }
        return f;
    }

    private FileRecord findFile(UUID evidenceId, UUID fileId) {
        EvidenceRecord e = evidence.get(evidenceId);
        return e == null ? null : e.files.get(fileId);
    }

    private static void requireActive(EvidenceRecord e) throws HttpError {
        if (!e.status.equals("active")) {
            throw new HttpError(409, "evidence is " + e.status);
        }
    }

    /** Checks the sha256 or sha512 hash a signature object names against the bytes. */
    private static void checkSignature(JsonObject signature, byte[] bytes, String what) throws HttpError {
        if (signature == null) {
            return;
        }
        String[][] kinds = {{"sha256", "SHA-256"}, {"sha512", "SHA-512"}};
        for (String[] kind : kinds) {
            if (signature.has(kind[0])) {
                String given = str(signature.getAsJsonObject(kind[0]), "hash");
                String actual = hex(digest(kind[1], bytes));
                if (given == null || !given.equalsIgnoreCase(actual)) {
                    throw new HttpError(400, what + " " + kind[0] + " mismatch");
                }
            }
        }
    }

    private static JsonObject signatureOf(byte[] bytes) {
        JsonObject sha = new JsonObject();
        sha.addProperty("hash", hex(digest("SHA-256", bytes)));
        return wrap("sha256", sha);
    }

    // ---- sessions ----

    private Session newSession(Agency agency) {
        Session s = new Session(agency);
        sessionsByCookie.put(s.taser, s);
        sessionsByCookie.put(s.web, s);
        return s;
    }

    private void endSession(Session s) {
        sessionsByCookie.remove(s.taser);
        sessionsByCookie.remove(s.web);
        for (Iterator<Token> it = tokens.values().iterator(); it.hasNext(); ) {
            if (it.next().session == s) {
                it.remove();
            }
        }
    }

    private Session liveSession(String cookieValue) {
        Session s = sessionsByCookie.get(cookieValue);
        if (s != null && s.expiresAt <= System.currentTimeMillis()) {
            endSession(s);
            return null;
        }
        return s;
    }

    private static void setSessionCookies(HttpExchange ex, Session s) {
        String attrs = "; Path=/; Max-Age=" + SESSION_SECONDS + "; Secure";
        ex.getResponseHeaders().add("Set-Cookie", TASER_COOKIE + "=" + s.taser + attrs);
        ex.getResponseHeaders().add("Set-Cookie", WEB_COOKIE + "=" + s.web + attrs);
    }

    /** The session of the request's Cookie header or bearer token, or null. */
    private Session currentSession(HttpExchange ex) {
        List<String> cookieHeaders = ex.getRequestHeaders().get("Cookie");
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String pair : header.split(";")) {
                    // "NAME=value" pairs; a bare value (no '=') is taken as a session cookie value too.
                    int eq = pair.indexOf('=');
                    String name = eq < 0 ? TASER_COOKIE : pair.substring(0, eq).trim();
                    if (name.equals(TASER_COOKIE) || name.equals(WEB_COOKIE)) {
                        Session s = liveSession(pair.substring(eq + 1).trim());
                        if (s != null) {
                            return s;
                        }
                    }
                }
            }
        }
        String token = bearer(ex);
        if (token != null) {
            Token t = tokens.get(token);
            if (t != null && t.expiresOn > System.currentTimeMillis() && liveSession(t.session.taser) != null) {
                return t.session;
            }
        }
        return null;
    }

    private Session requireSession(HttpExchange ex) throws HttpError {
        Session s = currentSession(ex);
        if (s == null) {
            throw new HttpError(401, "not signed in");
        }
        return s;
    }

    private static String bearer(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : null;
    }

    private static void requireAgency(String agencyId) throws HttpError {
        for (Agency a : AGENCIES) {
            if (compact(decode(agencyId)).equals(compact(a.id))) {
                return;
            }
        }
        throw new HttpError(404, "no agency " + agencyId);
    }

    /** The table's agency of a lookup name, domain or display name, or null. */
    private static Agency findAgency(String s) {
        for (Agency a : AGENCIES) {
            if (s.equalsIgnoreCase(a.key) || s.equalsIgnoreCase(a.domain) || s.equalsIgnoreCase(a.name)) {
                return a;
            }
        }
        return null;
    }

    // ---- helpers ----

    private static void sendError(HttpExchange ex, int code, String reason) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code == 401 ? "Unauthorized" : code == 404 ? "NotFound" : code == 409 ? "Conflict" : "BadRequest");
        JsonArray reasons = new JsonArray();
        reasons.add(reason);
        o.add("reasons", reasons);
        JsonObject context = new JsonObject();
        context.addProperty("request", ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath());
        o.add("context", context);
        sendJson(ex, code, o);
    }

    private static void sendJson(HttpExchange ex, int code, JsonElement json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        if (contentType != null) {
            ex.getResponseHeaders().set("Content-Type", contentType);
        }
        if (body == null || code == 204) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject wrap(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(name, value);
        return o;
    }

    private static JsonObject parseObject(byte[] body) throws HttpError {
        JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        if (!e.isJsonObject()) {
            throw new HttpError(400, "expected a JSON object");
        }
        return e.getAsJsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            out.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return out;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static UUID parseUuid(String id) throws HttpError {
        String c = compact(decode(id));
        if (!c.matches("[0-9a-f]{32}")) {
            throw new HttpError(404, "not an id: " + id);
        }
        return UUID.fromString(c.substring(0, 8) + "-" + c.substring(8, 12) + "-" + c.substring(12, 16) + "-"
                + c.substring(16, 20) + "-" + c.substring(20));
    }

    /** An id without dashes, lower case (the app sends agency ids in both spellings). */
    private static String compact(String id) {
        return id.replace("-", "").toLowerCase();
    }

    private static String newSecret() {
        return UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
