package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app's backend, https://app.service.example (FlavorUrl, master flavour): the JDK's
 * HttpsServer on 127.0.0.1:443 with the certificate made at build time by stub-certs.sh. The JVM finds it
 * through -Djdk.net.hosts.file and trusts it through -Djavax.net.ssl.trustStore; the app's code is unchanged.
 * <p>
 * It is a router of handlers ("METHOD /path") over one {@link Store} loaded from seed.json; each area of the
 * app registers its endpoints from its own class (AuthEndpoints, MainEndpoints, ...). Replies follow the
 * app's convention: a JSON object with an "errors" list (entries {errNo, errMsg}), empty on success.
 * Its API uses JDK types only, so tests inside Robolectric's sandbox can call it (see BackendRunner).
 * <p>
 * It also stands in for Qiniu (QiniuEndpoints): by the Host header, the HTTPS server answers the SDK's zone query
 * (uc.qbox.me) and statistics (uplog.qbox.me), and a plain HTTP server on port 80 of the same address answers the
 * upload hosts (upload.qiniup.com, up.qiniup.com); uploads are served back at https://app.service.example/&lt;key&gt;.
 */
public final class BackendServer {

    /** One endpoint: gets the request, returns the JSON reply (status 200). */
    public interface Handler {
        JsonElement handle(Call call) throws Exception;
    }

    /** An endpoint that needs a signed-in teacher (others get errNo teacher_not_login, which logs the app out). */
    public interface TeacherHandler {
        JsonElement handle(Call call, JsonObject teacher) throws Exception;
    }

    public static final String HOST = "app.service.example";
    static final String BIND = System.getProperty("stub.bind", "127.0.0.1");
    static final int PORT = Integer.getInteger("stub.httpsPort", 443);
    /** Plain HTTP port of the Qiniu upload hosts (the SDK uploads over http). */
    static final int HTTP_PORT = Integer.getInteger("stub.httpPort", 80);
    static final String KEYSTORE = System.getProperty("stub.keystore", "target/stub/server.p12");
    static final char[] PASSWORD = "changeit".toCharArray();
    /** Name of the session cookie set at sign-in. */
    public static final String SESSION_COOKIE = "SESSION";

    private static BackendServer instance;

    /** Seed data and everything the app changed since. */
    public final Store store;
    /** One line per request and per event, as printed: "POST /teacher_app/auth/signin mobile=... -> ok". */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    /** session token -> teacher_id */
    private final Map<String, String> sessions = new HashMap<>();
    private AuthEndpoints auth;
    private QiniuEndpoints qiniu;
    private HttpsServer https;
    private HttpServer http;

    private BackendServer(Store store) {
        this.store = store;
    }

    /** Starts the stand-in once per JVM (once per class loader that loads this class); later calls return it. */
    public static synchronized BackendServer start() throws Exception {
        if (instance == null) {
            BackendServer server = new BackendServer(Store.load());
            server.auth = AuthEndpoints.register(server);
            MainEndpoints.register(server);
            HomeEndpoints.register(server);
            TimetableEndpoints.register(server);
            RecordEndpoints.register(server);
            MessageEndpoints.register(server);
            MineEndpoints.register(server);
            StaffEndpoints.register(server);
            ClassroomRelay.register(server);
            server.qiniu = QiniuEndpoints.register(server);
            server.https = HttpsServer.create(new InetSocketAddress(BIND, PORT), 50);
            server.https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
            server.https.createContext("/", server::serve);
            server.https.setExecutor(Executors.newCachedThreadPool(daemonThreads()));
            server.https.start();
            server.http = HttpServer.create(new InetSocketAddress(BIND, HTTP_PORT), 50);
            server.http.createContext("/", server::serve);
            server.http.setExecutor(Executors.newCachedThreadPool(daemonThreads()));
            server.http.start();
            server.print("backend stand-in listening on https://" + HOST + " (" + BIND + ":" + PORT + "), Qiniu uploads on "
                    + BIND + ":" + HTTP_PORT);
            instance = server;
        }
        return instance;
    }

    public static synchronized void stop() {
        if (instance != null) {
            instance.https.stop(0);
            instance.http.stop(0);
            instance = null;
        }
    }

    /** Adds (or replaces) the handler of METHOD path. */
    public synchronized void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Adds (or replaces) the handler of METHOD path, for signed-in teachers only. */
    public void routeSignedIn(String method, String path, TeacherHandler handler) {
        route(method, path, call -> {
            JsonObject teacher = call.teacher();
            return teacher == null ? Replies.notLoggedIn() : handler.handle(call, teacher);
        });
    }

    /** The login code last issued for a phone and not used yet, null if none (the log prints it too). */
    public synchronized String issuedCode(String mobile) {
        return auth.issuedCode(mobile);
    }

    /** The bytes uploaded to Qiniu under a key, null if none. */
    public byte[] upload(String key) {
        return qiniu.file(key);
    }

    /** The keys uploaded to Qiniu so far, oldest first. */
    public List<String> uploadKeys() {
        return qiniu.keys();
    }

    /** The teacher_id of a session token, null if there is none. */
    synchronized String sessionTeacher(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** A new session for a teacher; its token goes into the SESSION cookie. */
    synchronized String newSession(String teacherId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, teacherId);
        return token;
    }

    /** Ends a session: its token no longer signs in. */
    synchronized void endSession(String token) {
        sessions.remove(token);
    }

    /** Prints a line of the stand-in's log (stdout, where a user of the start command reads it). */
    void print(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            if (QiniuEndpoints.isQiniuHost(host)) {
                qiniu.serve(ex, host);
                return;
            }
            Call call = new Call(this, ex);
            Handler handler;
            synchronized (this) {
                handler = routes.get(call.method + " " + call.path);
            }
            byte[][] file = handler == null && call.method.equals("GET") ? qiniu.download(call.path) : null;
            if (file == null && handler == null && call.method.equals("GET")) file = HomeEndpoints.file(this, call.path);
            if (file == null && handler == null && call.method.equals("GET")) file = StaffEndpoints.file(call.path);
            if (file != null) {
                print("GET " + call.path + " -> file, " + file[0].length + " bytes");
                ex.getResponseHeaders().set("Content-Type", new String(file[1], StandardCharsets.UTF_8));
                ex.sendResponseHeaders(200, file[0].length);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(file[0]);
                }
                return;
            }
            if (handler == null) {
                print(call.method + " " + call.path + " -> 404 no handler");
                reply(ex, 404, Replies.error("not_found", "No such endpoint: " + call.method + " " + call.path));
                return;
            }
            JsonElement body;
            synchronized (this) {
                body = handler.handle(call);
            }
            print(call.method + " " + call.path + call.paramsText() + " -> " + Replies.outcome(body));
            for (String cookie : call.setCookies) {
                ex.getResponseHeaders().add("Set-Cookie", cookie);
            }
            reply(ex, 200, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, Replies.error("server_error", String.valueOf(e)));
        }
    }

    private static void reply(HttpExchange ex, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Server-side TLS is always the JDK's SunJSSE. Under Robolectric (ConscryptMode ON) Conscrypt is security
     * provider #1 for the whole JVM, and SunJSSE's first engine would then build its named groups with
     * Conscrypt's EC parameters and fail, leaving every handshake hanging. So the first engine is made with
     * Conscrypt set aside, and Conscrypt is put back at its place.
     */
    static SSLContext serverSslContext() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(KEYSTORE)) {
            keyStore.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
        context.init(kmf.getKeyManagers(), null, null);
        synchronized (Security.class) {
            Provider[] providers = Security.getProviders();
            int pos = 0;
            while (pos < providers.length && !providers[pos].getName().equals("Conscrypt")) pos++;
            if (pos < providers.length) Security.removeProvider("Conscrypt");
            try {
                context.createSSLEngine().getSupportedCipherSuites();
            } finally {
                if (pos < providers.length) Security.insertProviderAt(providers[pos], pos + 1);
            }
        }
        return context;
    }

    private static java.util.concurrent.ThreadFactory daemonThreads() {
        AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, "backend-stand-in-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }

    /** One request: method, path, query and form parameters, cookies, the session's teacher. */
    public static final class Call {
        public final String method;
        public final String path;
        public final byte[] body;
        private final BackendServer server;
        private final HttpExchange exchange;
        private final Map<String, List<String>> params = new LinkedHashMap<>();
        final List<String> setCookies = new ArrayList<>();

        Call(BackendServer server, HttpExchange exchange) throws IOException {
            this.server = server;
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            this.body = readAll(exchange.getRequestBody());
            parse(exchange.getRequestURI().getRawQuery());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        /** First value of a query or form parameter, null if absent. */
        public String param(String name) {
            List<String> values = params.get(name);
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /** All values of a repeated parameter (e.g. status[]). */
        public List<String> params(String name) {
            List<String> values = params.get(name);
            return values == null ? Collections.<String>emptyList() : values;
        }

        /** The request body as JSON (for endpoints that take a JSON body). */
        public JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /**
         * A cookie's value. The app sends back the whole Set-Cookie line it stored ("SESSION=x; Path=/;
         * HttpOnly"), so every "name=value" piece of every Cookie header counts.
         */
        public String cookie(String name) {
            List<String> headers = exchange.getRequestHeaders().get("Cookie");
            if (headers == null) return null;
            for (String header : headers) {
                for (String piece : header.split(";")) {
                    int eq = piece.indexOf('=');
                    if (eq > 0 && piece.substring(0, eq).trim().equals(name)) return piece.substring(eq + 1).trim();
                }
            }
            return null;
        }

        public void setCookie(String line) {
            setCookies.add(line);
        }

        /** The signed-in teacher of this request's session cookie, null if not signed in. */
        public JsonObject teacher() {
            String id = server.sessionTeacher(cookie(SESSION_COOKIE));
            return id == null ? null : server.store.find("teachers", "teacher_id", id);
        }

        String paramsText() {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, List<String>> e : params.entrySet()) {
                text.append(' ').append(e.getKey()).append('=').append(String.join(",", e.getValue()));
            }
            return text.toString();
        }

        private void parse(String encoded) throws UnsupportedEncodingException {
            if (encoded == null || encoded.isEmpty()) return;
            for (String pair : encoded.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The app's reply conventions. */
    public static final class Replies {
        private Replies() {
        }

        /** {"errors":[]}: success, other fields are added to it. */
        public static JsonObject ok() {
            JsonObject reply = new JsonObject();
            reply.add("errors", new JsonArray());
            return reply;
        }

        /** ResponseModel: {"data":..., "errors":[]}. */
        public static JsonObject data(JsonElement data) {
            JsonObject reply = ok();
            reply.add("data", data);
            return reply;
        }

        /** {"errors":[{"errNo":..., "errMsg":...}]}. */
        public static JsonObject error(String errNo, String errMsg) {
            JsonObject error = new JsonObject();
            error.addProperty("errNo", errNo);
            error.addProperty("errMsg", errMsg);
            JsonArray errors = new JsonArray();
            errors.add(error);
            JsonObject reply = new JsonObject();
            reply.add("errors", errors);
            return reply;
        }

        /** The reply of an endpoint that needs a signed-in teacher, for a request without one. */
        public static JsonObject notLoggedIn() {
            return error("teacher_not_login", "Please log in again");
        }

        static String outcome(JsonElement reply) {
            if (reply.isJsonObject() && reply.getAsJsonObject().has("errors")) {
                JsonArray errors = reply.getAsJsonObject().getAsJsonArray("errors");
                if (errors.size() > 0) return "error " + errors.get(0).getAsJsonObject().get("errNo").getAsString();
            }
            return "ok";
        }
    }
}
