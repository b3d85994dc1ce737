package com.pelnonor.uploadstaff2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnonor.core.api.ApiClient;
import com.pelnonor.core.util.PreferenceUtils;
import com.pelnonor.stub.BackendServer;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Test helper for the sheet-music screens: the teacher signed in to the backend stand-in (through its sign-in
 * endpoint, the session cookie stored where the app's client reads it), and the class's pages as the stand-in
 * lists them (ustList), read through plain HTTP.
 */
public final class StaffBackend {
    private static final String BASE = "https://" + BackendServer.HOST;
    private static final String PHONE = "13800138000";
    private static String cookie;

    private StaffBackend() {
    }

    public static BackendServer signIn() throws Exception {
        BackendServer server = BackendServer.start();
        // a new client per test: its cookie interceptors keep the Application they were built with
        Field client = ApiClient.class.getDeclaredField("instance");
        client.setAccessible(true);
        client.set(null, null);
        OkHttpClient http = new OkHttpClient();
        http.newCall(new Request.Builder().url(BASE + "/teacher_app/auth/send_validate_code")
                .post(new FormBody.Builder().add("mobile", PHONE).add("audio", "").build()).build()).execute().close();
        try (Response signIn = http.newCall(new Request.Builder().url(BASE + "/teacher_app/auth/signin")
                .post(new FormBody.Builder().add("mobile", PHONE).add("code", server.issuedCode(PHONE)).build()).build()).execute()) {
            cookie = signIn.header("Set-Cookie");
        }
        PreferenceUtils.setCookie(RuntimeEnvironment.getApplication(), cookie);
        return server;
    }

    /** The class's pages as the stand-in lists them: {id, pic_url, tune_id, rotate_degree, ...} each. */
    public static List<JsonElement> pages(int scheduleId) throws Exception {
        Request request = new Request.Builder().header("Cookie", cookie)
                .url(BASE + "/teacher_app/tune/ustList?tip=&cp=0&limit=100&schedule_id=" + scheduleId).build();
        try (Response reply = new OkHttpClient().newCall(request).execute()) {
            JsonArray tunes = JsonParser.parseString(reply.body().string()).getAsJsonObject().getAsJsonArray("tunes");
            List<JsonElement> pages = new ArrayList<>();
            tunes.forEach(pages::add);
            return pages;
        }
    }

    /** The tune_id of each page of the class (null for a photo). */
    public static List<String> tuneIds(int scheduleId) throws Exception {
        List<String> ids = new ArrayList<>();
        for (JsonElement page : pages(scheduleId)) {
            JsonElement id = page.getAsJsonObject().get("tune_id");
            ids.add(id == null || id.isJsonNull() ? null : id.getAsString());
        }
        return ids;
    }
}
