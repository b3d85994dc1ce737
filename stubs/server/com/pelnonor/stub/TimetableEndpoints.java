package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Replies;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Part of the backend stand-in: the timetable, class detail and push-link targets.
 * The teacher's schedules (table "schedules"), their students ("students": birthday_y = age, start_y = years
 * of learning, ai_play_days / ai_play_lessons = AI practice), the staff pages of a lesson (kept by StaffEndpoints,
 * "schedule_tunes") and the classroom's channels ("classroom" settings).
 */
final class TimetableEndpoints {
    private TimetableEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // TeacherApi.getSchedules: status[] (repeated), cp (page from 0), num, order (asc|desc) by start time ->
        // TeacherSchedulesListModel {schedules:[...], errors}
        server.routeSignedIn("GET", "/teacher_app/schedule/list", (call, teacher) -> {
            List<String> statuses = call.params("status[]");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject s : store.where("schedules", "teacher_id", Store.text(teacher, "teacher_id"))) {
                if (statuses.isEmpty() || statuses.contains(Store.text(s, "status"))) rows.add(s);
            }
            Comparator<JsonObject> byStart = Comparator.comparingLong(s -> s.get("start_timestamp").getAsLong());
            rows.sort("desc".equals(call.param("order")) ? byStart.reversed() : byStart);
            int num = intParam(call.param("num"), 10);
            int from = intParam(call.param("cp"), 0) * num;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(rows.size(), from + num); i++) page.add(rows.get(i));
            JsonObject reply = Replies.ok();
            reply.add("schedules", page);
            return reply;
        });
        // TeacherApi.getScheduleDetail: schedule_id -> ClassDetailModel {schedule, user, tunes, history_schedules, errors}
        server.routeSignedIn("GET", "/teacher_app/schedule/detail", (call, teacher) -> {
            JsonObject s = ownSchedule(store, teacher, call.param("schedule_id"));
            if (s == null) return Replies.error("schedule_not_found", "No such class");
            JsonObject schedule = new JsonObject();
            for (String key : new String[]{"schedule_id", "course_id", "course_name", "start_date", "start_time", "end_time",
                    "user_note", "admin_t_comment"}) {
                schedule.addProperty(key, Store.text(s, key));
            }
            JsonObject student = store.find("students", "student_id", Store.text(s, "student_id"));
            JsonObject user = new JsonObject();
            user.addProperty("user_id", Store.text(s, "student_id"));
            user.addProperty("name", student == null ? Store.text(s, "user_name") : Store.text(student, "name"));
            user.addProperty("birthday_y", student == null || !student.has("birthday_y") ? 0 : student.get("birthday_y").getAsInt());
            user.addProperty("start_y", student == null || !student.has("start_y") ? 0 : student.get("start_y").getAsInt());
            JsonArray tunes = new JsonArray();
            for (JsonObject t : store.where("schedule_tunes", "schedule_id", Store.text(s, "schedule_id"))) {
                JsonObject tune = new JsonObject();
                tune.addProperty("id", Store.text(t, "id"));
                tune.addProperty("pic_url", Store.text(t, "pic_url"));
                tune.add("tune_id", t.get("tune_id")); // null for an uploaded photo, as ustList sends it
                tunes.add(tune);
            }
            // the student's earlier classes with this teacher, latest first
            List<JsonObject> earlier = new ArrayList<>();
            for (JsonObject h : store.where("schedules", "student_id", Store.text(s, "student_id"))) {
                if (Store.text(h, "teacher_id").equals(Store.text(teacher, "teacher_id"))
                        && h.get("start_timestamp").getAsLong() < s.get("start_timestamp").getAsLong()) earlier.add(h);
            }
            earlier.sort(Comparator.comparingLong((JsonObject h) -> h.get("start_timestamp").getAsLong()).reversed());
            JsonArray history = new JsonArray();
            for (JsonObject h : earlier) {
                JsonObject item = new JsonObject();
                item.addProperty("start_date", Store.text(h, "start_date"));
                item.addProperty("start_time", Store.text(h, "start_time"));
                item.addProperty("end_time", Store.text(h, "end_time"));
                history.add(item);
            }
            JsonObject reply = Replies.ok();
            reply.add("schedule", schedule);
            reply.add("user", user);
            reply.add("tunes", tunes);
            reply.add("history_schedules", history);
            return reply;
        });
        // TeacherApi.getAiPracticeBrief: student_id -> AiPracticeModel {code, data:{days, lesson_count, is_ai_student}, errors}
        server.routeSignedIn("GET", "/teacher_app/schedule/ai_play/brief", (call, teacher) -> {
            JsonObject student = store.find("students", "student_id", call.param("student_id"));
            if (student == null) return Replies.error("student_not_found", "No such student");
            JsonObject data = new JsonObject();
            data.addProperty("days", student.has("ai_play_days") ? student.get("ai_play_days").getAsInt() : 0);
            data.addProperty("lesson_count", student.has("ai_play_lessons") ? student.get("ai_play_lessons").getAsInt() : 0);
            data.addProperty("is_ai_student", Store.text(student, "is_ai_student").equals("1"));
            JsonObject reply = Replies.data(data);
            reply.addProperty("code", 0);
            return reply;
        });
        // TeacherApi.enterClassroom: schedule_id, newVersion -> StatusModel, what the classroom screen needs
        server.routeSignedIn("POST", "/teacher_app/schedule/enterClassroom", (call, teacher) -> {
            JsonObject s = ownSchedule(store, teacher, call.param("schedule_id"));
            if (s == null) return Replies.error("schedule_not_found", "No such class");
            JsonObject room = store.object("classroom");
            String id = Store.text(s, "schedule_id");
            boolean first = true;
            for (JsonObject h : store.where("schedules", "student_id", Store.text(s, "student_id"))) {
                if (Store.text(h, "teacher_id").equals(Store.text(teacher, "teacher_id")) && Store.text(h, "status").equals("-1")) first = false;
            }
            JsonObject reply = Replies.ok();
            reply.addProperty("server_time", System.currentTimeMillis() / 1000);
            reply.addProperty("start_time", Store.text(s, "start_timestamp"));
            reply.addProperty("avchannel", id);
            reply.addProperty("uploadlog", 1);
            reply.addProperty("teacherId", Store.text(teacher, "teacher_id"));
            reply.addProperty("userId", Store.text(s, "student_id"));
            reply.addProperty("channelProfile", room.has("channelProfile") ? room.get("channelProfile").getAsInt() : 1);
            reply.addProperty("dataChannel", room.has("dataChannel") ? room.get("dataChannel").getAsInt() : 1);
            reply.addProperty("videoMode", room.has("videoMode") ? room.get("videoMode").getAsInt() : 0);
            reply.addProperty("videoProfile", room.has("videoProfile") ? room.get("videoProfile").getAsInt() : 0);
            reply.add("is_evaluation", s.get("is_evaluation"));
            reply.addProperty("is_first", first);
            reply.add("is_regular_course", s.get("is_regular_course"));
            JsonObject query = new JsonObject();
            query.addProperty("ssid", "schedule-" + id);
            JsonObject socket = new JsonObject();
            socket.addProperty("url", Store.text(room, "socket_url"));
            socket.addProperty("path", Store.text(room, "socket_path"));
            socket.add("query", query);
            JsonArray transports = new JsonArray();
            transports.add("websocket");
            socket.add("transports", transports);
            reply.add("socketIoData", socket);
            server.print("teacher " + Store.text(teacher, "teacher_id") + " enters the classroom of schedule " + id);
            return reply;
        });
    }

    /** The teacher's schedule of this id, null if there is none. */
    private static JsonObject ownSchedule(Store store, JsonObject teacher, String scheduleId) {
        JsonObject s = store.find("schedules", "schedule_id", scheduleId);
        return s != null && Store.text(s, "teacher_id").equals(Store.text(teacher, "teacher_id")) ? s : null;
    }

    private static int intParam(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
