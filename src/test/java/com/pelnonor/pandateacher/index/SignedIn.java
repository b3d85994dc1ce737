package com.pelnonor.pandateacher.index;

import android.content.Context;

import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.stub.BackendServer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Signs the seed teacher in at the backend stand-in (code, then sign-in) and stores what LoginActivity stores, so
 * a test can start on the main screen; the privacy consent counts as given.
 */
public final class SignedIn {
    public static final String PHONE = "13800138000";
    public static final String BASE = "https://" + BackendServer.HOST;

    private SignedIn() {
    }

    public static void as(Context app, BackendServer server) throws Exception {
        // ApiClient keeps the Application it was built with; Robolectric makes one per test.
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        OkHttpClient http = new OkHttpClient();
        http.newCall(post("/teacher_app/auth/send_validate_code", new FormBody.Builder()
                .add("mobile", PHONE).add("audio", "").build())).execute().close();
        try (Response signIn = http.newCall(post("/teacher_app/auth/signin", new FormBody.Builder()
                .add("mobile", PHONE).add("code", server.issuedCode(PHONE)).build())).execute()) {
            PreferenceUtils.setCookie(app, signIn.header("Set-Cookie"));
        }
        PreferenceUtils.put(app, "teacher_id", "1001");
        PreferenceUtils.put(app, "mobile", PHONE);
        PreferenceUtils.put(app, "key_first_launch_protocol_v3.6.0", false);
    }

    /** GET of a stand-in path with the stored session, as the app sends it. */
    public static Response get(Context app, String path) throws Exception {
        return new OkHttpClient().newCall(new Request.Builder().url(BASE + path)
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

    private static Request post(String path, FormBody form) {
        return new Request.Builder().url(BASE + path).post(form).build();
    }
}
