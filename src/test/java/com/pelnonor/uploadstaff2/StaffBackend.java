package com.pelnonor.uploadstaff2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.pelnonor.core.TestServer;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper for the sheet-music screens: the class's pages as the backend stand-in lists them (ustList), read
 * through plain HTTP with the session TestServer.signInByHttp stored.
 */
public final class StaffBackend {
    private StaffBackend() {
    }

    /** The class's pages as the stand-in lists them: {id, pic_url, tune_id, rotate_degree, ...} each. */
    public static List<JsonElement> pages(int scheduleId) throws Exception {
        JsonArray tunes = TestServer.json(RuntimeEnvironment.getApplication(),
                "/teacher_app/tune/ustList?tip=&cp=0&limit=100&schedule_id=" + scheduleId).getAsJsonArray("tunes");
        List<JsonElement> pages = new ArrayList<>();
        tunes.forEach(pages::add);
        return pages;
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
