package com.pelnonor.core;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.pandateacher.ServiceFactory;
import com.pelnonor.pandateacher.login.api.LoginApi;
import com.pelnonor.pandateacher.login.model.LoginModel;
import com.pelnonor.stub.BackendServer;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Local HTTP server the tests point TestCoreApplication's base URL at: answers each path with its
 * set JSON (default {"errors":[]}) and cookie, and records every request. Its static helpers are shared by all
 * tests: {@link #waitFor}, and the steps of the tests against the backend stand-in ({@link BackendServer}): a
 * fresh ApiClient, the sign-in, the stand-in's log, its replies and remote config.
 */
public class TestServer implements AutoCloseable {
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String body;
        public final Headers headers;

        Request(String method, String path, String query, String body, Headers headers) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.body = body;
            this.headers = headers;
        }
    }

    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> replies = new ConcurrentHashMap<>();
    private final Map<String, String> cookies = new ConcurrentHashMap<>();
    private final HttpServer server;

    public TestServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            String path = exchange.getRequestURI().getPath();
            requests.add(new Request(exchange.getRequestMethod(), path,
                    exchange.getRequestURI().getRawQuery(), body.toString("UTF-8"), exchange.getRequestHeaders()));
            byte[] reply = replies.getOrDefault(path, "{\"errors\":[]}").getBytes(StandardCharsets.UTF_8);
            if (cookies.containsKey(path)) {
                exchange.getResponseHeaders().add("Set-Cookie", cookies.get(path));
            }
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        TestCoreApplication.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void reply(String path, String json) {
        replies.put(path, json);
    }

    public void cookie(String path, String cookie) {
        cookies.put(path, cookie);
    }

    public int count(String path) {
        int n = 0;
        for (Request r : requests) if (r.path.equals(path)) n++;
        return n;
    }

    /**
     * Runs the main looper until cond holds (for up to 10 s); requests and their replies run on
     * Rx's IO and OkHttp threads, then are posted.
     */
    public static void waitFor(java.util.function.BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The seed teacher at the backend stand-in. */
    public static final String PHONE = "13800138000";
    /** A second teacher of the seed, with no classes. */
    public static final String NEW_TEACHER_PHONE = "13800138001";
    public static final String BASE = "https://" + BackendServer.HOST;

    /** ApiClient keeps the Application its cookie interceptors were built with; Robolectric makes one per test. */
    public static void resetClient() throws Exception {
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
    }

    /**
     * A fresh ApiClient, then the teacher asks a code and signs in with the one the stand-in issued, through the
     * app's LoginApi: the client's interceptor stores the session cookie.
     */
    public static LoginModel signIn(BackendServer server, String phone) throws Exception {
        resetClient();
        LoginApi api = ServiceFactory.createService(LoginApi.class);
        api.sendValidateCode(phone, "").blockingFirst();
        return api.signIn(phone, server.issuedCode(phone)).blockingFirst();
    }

    /** Starts the stand-in and signs the seed teacher in, keeping the teacher's id as the login screen does. */
    public static BackendServer startSignedIn() throws Exception {
        BackendServer server = BackendServer.start();
        LoginModel login = signIn(server, PHONE);
        PreferenceUtils.put(org.robolectric.RuntimeEnvironment.getApplication(), "teacher_id", login.getTeacher().getTeacherId());
        return server;
    }

    /**
     * A fresh ApiClient, and the seed teacher signed in by plain HTTP (code, then sign-in), the session cookie
     * stored where the app's client reads it. Returns the server.
     */
    public static BackendServer signInByHttp(Context app, BackendServer server) throws Exception {
        resetClient();
        OkHttpClient http = new OkHttpClient();
        http.newCall(post("/teacher_app/auth/send_validate_code", new FormBody.Builder()
                .add("mobile", PHONE).add("audio", "").build())).execute().close();
        try (Response signIn = http.newCall(post("/teacher_app/auth/signin", new FormBody.Builder()
                .add("mobile", PHONE).add("code", server.issuedCode(PHONE)).build())).execute()) {
            PreferenceUtils.setCookie(app, signIn.header("Set-Cookie"));
        }
        return server;
    }

    /** Signed in by HTTP, with what LoginActivity stores too, so a test can start on the main screen; the privacy consent counts as given. */
    public static void signInToMain(Context app, BackendServer server) throws Exception {
        signInByHttp(app, server);
        PreferenceUtils.put(app, "teacher_id", "1001");
        PreferenceUtils.put(app, "mobile", PHONE);
        PreferenceUtils.put(app, "key_first_launch_protocol_v3.6.0", false);
    }

    /** Starts the stand-in and signs in to the main screen as {@link #signInToMain} does. */
    public static BackendServer startAtMain(Context app) throws Exception {
        BackendServer server = BackendServer.start();
        signInToMain(app, server);
        return server;
    }

    private static okhttp3.Request post(String path, FormBody form) {
        return new okhttp3.Request.Builder().url(BASE + path).post(form).build();
    }

    /** The stand-in's log lines from index from on, one text. */
    public static String logSince(BackendServer server, int from) {
        synchronized (server.log) {
            return String.join("\n", server.log.subList(from, server.log.size()));
        }
    }

    /** GET of a stand-in path with the stored session, as the app sends it. */
    public static Response get(Context app, String path) throws Exception {
        return new OkHttpClient().newCall(new okhttp3.Request.Builder().url(BASE + path)
                .header("Cookie", PreferenceUtils.getCookie(app)).build()).execute();
    }

    /** The JSON reply of a stand-in GET path. */
    public static JsonObject json(Context app, String path) throws Exception {
        try (Response reply = get(app, path)) {
            return JsonParser.parseString(reply.body().string()).getAsJsonObject();
        }
    }

    /**
     * Sets a key of the stand-in's remote app config, returning the old value (null if none). The store's Gson
     * types are those of the stand-in's class loader, outside the sandbox, so it is reached reflectively.
     */
    public static String setConfig(BackendServer server, String key, String value) throws Exception {
        Object config = server.store.getClass().getMethod("object", String.class).invoke(server.store, "config");
        Object old = config.getClass().getMethod("get", String.class).invoke(config, key);
        if (value == null) {
            config.getClass().getMethod("remove", String.class).invoke(config, key);
        } else {
            config.getClass().getMethod("addProperty", String.class, String.class).invoke(config, key, value);
        }
        return old == null ? null : (String) old.getClass().getMethod("getAsString").invoke(old);
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
