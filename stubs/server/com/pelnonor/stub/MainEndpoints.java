package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Replies;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * What the app asks right after login and on the main screen's first show: the remote app config, the praise
 * (like) animations, the teacher's profile and counts, the unread-message counts and the push token.
 */
final class MainEndpoints {
    private MainEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // ConfigService.fetchConfig: the "config" object of the seed data, flat beside "errors".
        server.route("GET", "/app/config/index", call -> {
            JsonObject reply = store.object("config").deepCopy();
            reply.add("errors", new JsonArray());
            return reply;
        });
        // PraiseApi: LikeModel {errors, data:[{id,url,status,create_time}]}
        server.route("GET", "/teacher_app/config/praise", call -> Replies.data(store.table("praise")));
        // mine/index TeacherApi.getTeacherInfo: TeacherFullModel {errors, data:{teacher row}}
        server.routeSignedIn("GET", "/teacher_app/teacher/get_teacher_info", (call, teacher) -> Replies.data(teacher));
        // index TeacherApi.getTeacherProfile: ResponseModel<TeacherProfile>, the teacher's analytics profile
        server.routeSignedIn("GET", "/teacher_app/teacher/sensors/profile", (call, teacher) -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("phoneNumber", Store.text(teacher, "mobile"));
            profile.addProperty("uuid", Store.text(teacher, "uuid"));
            profile.addProperty("pa_user_signup_time", Store.text(teacher, "signup_time"));
            profile.addProperty("pa_user_birthday", Store.text(teacher, "birthday"));
            profile.addProperty("pa_user_gender", Store.text(teacher, "gender"));
            profile.addProperty("pa_teacher_grade", Store.text(teacher, "level"));
            return Replies.data(profile);
        });
        // mine TeacherApi.getScheduleNum: ScheduleNumModel {s_num, m_num, b_num, errors}, from the teacher's
        // finished classes: how many (accu_cnt), with how many students (user_cnt), on how many days (date_cnt).
        server.routeSignedIn("GET", "/teacher_app/schedule/schedule_num", (call, teacher) -> {
            int classes = 0;
            Set<String> students = new LinkedHashSet<>();
            Set<String> days = new LinkedHashSet<>();
            for (JsonObject s : store.where("schedules", "teacher_id", Store.text(teacher, "teacher_id"))) {
                if (!Store.text(s, "status").equals("-1")) continue;
                classes++;
                students.add(Store.text(s, "student_id"));
                days.add(Store.text(s, "start_date"));
            }
            JsonObject reply = Replies.ok();
            reply.addProperty("s_num", classes);
            reply.addProperty("m_num", students.size());
            reply.addProperty("b_num", days.size());
            return reply;
        });
        // MessageApi.fetchMsgInfo: ResponseModel<MsgCount{list:[{msg_type,num}]}>, unread messages per type
        server.routeSignedIn("POST", "/teacher_app/msg_center/info", (call, teacher) -> {
            Map<String, Integer> unread = new LinkedHashMap<>();
            for (JsonObject m : store.where("messages", "teacher_id", Store.text(teacher, "teacher_id"))) {
                unread.merge(Store.text(m, "msg_type"), Store.text(m, "is_read").equals("2") ? 0 : 1, Integer::sum);
            }
            JsonArray list = new JsonArray();
            for (Map.Entry<String, Integer> e : unread.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("msg_type", e.getKey());
                item.addProperty("num", String.valueOf(e.getValue()));
                list.add(item);
            }
            JsonObject count = new JsonObject();
            count.add("list", list);
            return Replies.data(count);
        });
        // MessageApi.addPushToken: kept on the teacher, so pushes can be addressed later
        server.routeSignedIn("POST", "/teacher_app/msg_center/token/add", (call, teacher) -> {
            teacher.addProperty("push_token", call.param("token"));
            return Replies.data(JsonNull.INSTANCE);
        });
    }
}
