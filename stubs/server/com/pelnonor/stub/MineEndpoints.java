package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Call;
import com.pelnonor.stub.BackendServer.Replies;

import java.util.List;

/**
 * Part of the backend stand-in: the mine tab, profile, profile editing, uploads' tokens and settings.
 * The teacher info and lesson counts are MainEndpoints'; the upload token and uploads are QiniuEndpoints'. Here:
 * the area, college and major lists the profile form picks from (seed-mine.json), the submitted profile (stored on
 * the teacher row, so get_teacher_info shows it back), the demonstration video and sign-out.
 */
final class MineEndpoints {
    private MineEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // ProfileApi.getAreaList: AreaModel {areas:[{code,name,children:[{code,name}]}], errors}
        server.route("GET", "/common/teacher/area_list", call -> {
            JsonObject reply = Replies.ok();
            reply.add("areas", store.table("areas"));
            return reply;
        });
        // CollegeMajorApi.getCollages / getMajors (app_id=1, search_data): StudyDetailModel {data:[{id,name}], errors}
        server.route("GET", "/common/teacher/collages", call -> search(store, "colleges", call));
        server.route("GET", "/common/teacher/majors", call -> search(store, "majors", call));
        // ProfileApi.getDemonstrationVideo: VideoModel {path, errors}
        server.route("GET", "/teacher_app/config/demonstration_video", call -> {
            JsonObject reply = Replies.ok();
            reply.addProperty("path", Store.text(store.object("config"), "demonstration_video"));
            return reply;
        });
        // ProfileApi.editTeacherInfo (form): the teacher row takes the submitted fields; ErrorsListModel
        server.routeSignedIn("POST", "/teacher_app/teacher/edit_teacher_info", (call, teacher) -> editTeacher(store, call, teacher));
        // mine TeacherApi.signOut (q push_token): the device's push token leaves the teacher; ErrorsListModel
        server.routeSignedIn("POST", "/teacher_app/auth/signout", (call, teacher) -> {
            String token = call.param("push_token");
            if (token != null && token.equals(Store.text(teacher, "push_token"))) teacher.remove("push_token");
            JsonObject row = new JsonObject();
            row.addProperty("teacher_id", Store.text(teacher, "teacher_id"));
            row.addProperty("push_token", token == null ? "" : token);
            row.addProperty("time", System.currentTimeMillis() / 1000);
            store.table("signouts").add(row);
            server.endSession(call.cookie(BackendServer.SESSION_COOKIE));
            return Replies.ok();
        });
    }

    /** The rows of a list whose name contains search_data (all rows for an empty search). */
    private static JsonElement search(Store store, String table, Call call) {
        String text = call.param("search_data") == null ? "" : call.param("search_data").trim();
        JsonArray found = new JsonArray();
        for (JsonElement e : store.table(table)) {
            if (Store.text(e.getAsJsonObject(), "name").contains(text)) found.add(e);
        }
        return Replies.data(found);
    }

    private static final String[] FIELDS = {"thumb", "name", "gender", "college", "major", "is_graduate",
            "learn_start_year", "start_y", "music_level", "radio", "educational_experience", "teaching_style",
            "award_winning", "teaching_results"};

    /**
     * Stores the form on the teacher row: its plain fields; province and city (codes) with their names from the
     * area list; the pictures (file[]) and the intro video (radio) as the teacher_brief_introduction entries
     * (type 1 the video, 2 a picture).
     */
    private static JsonElement editTeacher(Store store, Call call, JsonObject teacher) {
        String name = call.param("name");
        if (name == null || name.trim().isEmpty()) return Replies.error("name_empty", "Please enter your name");
        for (String field : FIELDS) {
            String value = call.param(field);
            if (value != null) teacher.addProperty(field, value);
        }
        teacher.addProperty("teacher_name", name.trim());
        JsonObject province = area(store.table("areas"), call.param("province"));
        if (province != null) {
            teacher.addProperty("province_code", Store.text(province, "code"));
            teacher.addProperty("province_name", Store.text(province, "name"));
            JsonObject city = province.has("children") ? area(province.getAsJsonArray("children"), call.param("city")) : null;
            if (city != null) {
                teacher.addProperty("city_code", Store.text(city, "code"));
                teacher.addProperty("city_name", Store.text(city, "name"));
            }
        }
        JsonObject college = named(store.table("colleges"), call.param("college"));
        if (college != null) teacher.addProperty("college_id", Store.text(college, "id"));
        List<String> files = call.params("file[]");
        JsonArray fileArray = new JsonArray();
        JsonArray media = new JsonArray();
        String teacherId = Store.text(teacher, "teacher_id");
        String radio = Store.text(teacher, "radio");
        if (!radio.isEmpty()) media.add(medium(media.size() + 1, teacherId, "1", radio));
        for (String url : files) {
            if (url.isEmpty()) continue;
            fileArray.add(url);
            media.add(medium(media.size() + 1, teacherId, "2", url));
        }
        teacher.add("file", fileArray);
        teacher.add("teacher_brief_introduction", media);
        return Replies.ok();
    }

    private static JsonObject medium(int id, String teacherId, String type, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(id));
        m.addProperty("teacher_id", teacherId);
        m.addProperty("type", type);
        m.addProperty("url", url);
        return m;
    }

    private static JsonObject area(JsonArray areas, String code) {
        for (JsonElement e : areas) {
            if (code != null && code.equals(Store.text(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject named(JsonArray rows, String name) {
        for (JsonElement e : rows) {
            if (name != null && name.equals(Store.text(e.getAsJsonObject(), "name"))) return e.getAsJsonObject();
        }
        return null;
    }
}
