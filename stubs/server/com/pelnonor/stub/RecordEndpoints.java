/*
 * Registers four signed-in routes on the shared store: one returns a copy of the "report_tags"
 * object with an empty errors list, one builds a class's detail from its schedule row, its report
 * and its tune rows, one takes a multipart evaluation, and one marks the evaluation sent. Each
 * route that takes a schedule id first requires that schedule to belong to the signed-in teacher.
 * Submitting checks the parts before writing anything: a non-empty voice part, problems and
 * suggestions that parse as JSON arrays, and exactly five ratings, each above 0 and at most 5. It
 * then creates or overwrites the schedule's one report row, resets sent to 0 and flags the
 * schedule as commented. The send route only sets sent and sent_time on that row, so it fails
 * until a comment has been submitted.
 */
package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnonor.stub.BackendServer.Replies;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the backend stand-in: class records, evaluation forms, previews and trial-lesson evaluations.
 * The records list itself is the finished schedules of GET /teacher_app/schedule/list (TimetableEndpoints); a
 * submitted evaluation is a row of "reports" (schedule_id, user_rate, radio_time, problems, suggestions, tasks,
 * user_radio_comment, sent) and marks its schedule commented (user_comment "1", is_new, user_radio_comment), so the
 * list shows it and opens its preview. The form's tags are the "report_tags" settings of seed-records.json.
 */
final class RecordEndpoints {
    private RecordEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // EvaluateApi.fetchIssueTags: EvaluateConfigModel {problems:[{key,title,subtitle,tags:[{id,content}]}], suggestions, errors}
        server.routeSignedIn("GET", "/teacher_app/schedule/report/issue_tags", (call, teacher) -> {
            JsonObject reply = store.object("report_tags").deepCopy();
            reply.add("errors", new JsonArray());
            return reply;
        });
        // EvaluateApi.fetchScheduleDetail: schedule_id, user_type=2 -> EvaluateModel {schedule{...}, sNum, wNum,
        // user_comment:[{id,schedule_id,type,rate}], updated_tunes:[{id,pic_url,...}], errors}
        server.routeSignedIn("GET", "/app/schedule/detail", (call, teacher) -> {
            JsonObject s = ownSchedule(store, teacher, call.param("schedule_id"));
            if (s == null) return Replies.error("schedule_not_found", "No such class");
            JsonObject schedule = new JsonObject();
            for (String key : new String[]{"schedule_id", "course_name", "user_name", "start_timestamp", "start_date",
                    "start_weekday", "start_time", "end_time", "user_radio_comment", "user_comment", "user_note"}) {
                schedule.add(key, s.has(key) ? s.get(key) : null);
            }
            schedule.addProperty("teacher_name", Store.text(teacher, "name"));
            schedule.addProperty("teacher_rate", s.has("teacher_rate") ? s.get("teacher_rate").getAsFloat() : 0f);
            JsonObject report = store.find("reports", "schedule_id", Store.text(s, "schedule_id"));
            schedule.addProperty("radio_time", report == null ? "0" : Store.text(report, "radio_time"));
            // classes of this student with this teacher, all finished ones (sNum) and those of the last 7 days (wNum)
            int total = 0;
            int week = 0;
            long at = s.get("start_timestamp").getAsLong();
            for (JsonObject o : store.where("schedules", "student_id", Store.text(s, "student_id"))) {
                if (!Store.text(o, "teacher_id").equals(Store.text(teacher, "teacher_id")) || !Store.text(o, "status").equals("-1")) continue;
                long t = o.get("start_timestamp").getAsLong();
                if (t > at) continue;
                total++;
                if (at - t < 7 * 24 * 3600) week++;
            }
            JsonArray rates = new JsonArray();
            if (report != null && report.has("user_rate")) {
                JsonArray given = report.getAsJsonArray("user_rate");
                for (int i = 0; i < given.size(); i++) {
                    JsonObject rate = new JsonObject();
                    rate.addProperty("id", String.valueOf(i + 1));
                    rate.addProperty("schedule_id", Store.text(s, "schedule_id"));
                    rate.addProperty("type", String.valueOf(i + 1));
                    rate.add("rate", given.get(i));
                    rates.add(rate);
                }
            }
            JsonArray tunes = new JsonArray();
            for (JsonObject t : store.where("schedule_tunes", "schedule_id", Store.text(s, "schedule_id"))) tunes.add(t);
            JsonObject reply = Replies.ok();
            reply.add("schedule", schedule);
            reply.addProperty("sNum", total);
            reply.addProperty("wNum", week);
            reply.add("user_comment", rates);
            reply.add("updated_tunes", tunes);
            return reply;
        });
        // EvaluateApi.submitComment: multipart schedule_id, user_rate[] (JSON float[5]), file user_radio_comment,
        // radio_time, suggestions / problems / tasks (JSON) -> CommentEvaluateModel {errors}
        server.routeSignedIn("POST", "/teacher_app/schedule/report/comment", (call, teacher) -> {
            String type = String.valueOf(call.header("Content-Type"));
            Map<String, byte[]> parts = QiniuEndpoints.multipart(call.body, type);
            String scheduleId = text(parts.get("schedule_id"));
            JsonObject s = ownSchedule(store, teacher, scheduleId);
            if (s == null) return Replies.error("schedule_not_found", "No such class");
            byte[] voice = parts.get("user_radio_comment");
            if (voice == null || voice.length == 0) return Replies.error("radio_required", "Please record a voice comment");
            JsonArray rates;
            String problems;
            String suggestions;
            JsonElement tasks;
            try {
                // Retrofit sends an array @Part as one part per value
                rates = new JsonArray();
                for (byte[] rate : repeated(call.body, type, "user_rate[]")) rates.add(JsonParser.parseString(text(rate)));
                problems = text(parts.get("problems"));
                suggestions = text(parts.get("suggestions"));
                JsonParser.parseString(problems).getAsJsonArray();
                JsonParser.parseString(suggestions).getAsJsonArray();
                tasks = JsonParser.parseString(text(parts.get("tasks")));
            } catch (RuntimeException e) {
                return Replies.error("param_error", "Invalid evaluation: " + e.getMessage());
            }
            if (rates.size() != 5) return Replies.error("param_error", "Five ratings are needed");
            for (JsonElement rate : rates) {
                if (rate.getAsFloat() <= 0 || rate.getAsFloat() > 5) return Replies.error("param_error", "Ratings are 0.5 to 5");
            }
            JsonObject report = store.find("reports", "schedule_id", scheduleId);
            if (report == null) {
                report = new JsonObject();
                report.addProperty("schedule_id", scheduleId);
                store.table("reports").add(report);
            }
            String voiceUrl = "https://" + BackendServer.HOST + "/teacher_app/schedule/report/radio/" + scheduleId + ".amr";
            report.add("user_rate", rates);
            report.addProperty("radio_time", text(parts.get("radio_time")));
            report.addProperty("radio_size", voice.length);
            report.addProperty("user_radio_comment", voiceUrl);
            report.add("problems", JsonParser.parseString(problems));
            report.add("suggestions", JsonParser.parseString(suggestions));
            report.add("tasks", tasks);
            report.addProperty("sent", 0);
            s.addProperty("user_comment", "1");
            s.addProperty("is_new", true);
            s.addProperty("user_radio_comment", voiceUrl);
            server.print("evaluation of " + scheduleId + " stored: rates " + rates + ", voice " + voice.length + " bytes, "
                    + text(parts.get("radio_time")) + " s");
            return Replies.ok();
        });
        // The report page's send button (courseReport/teacher/{id}, before panda://sendViewRequest): marks it sent
        server.routeSignedIn("POST", "/teacher_app/schedule/report/send", (call, teacher) -> {
            String scheduleId = call.param("schedule_id");
            if (ownSchedule(store, teacher, scheduleId) == null) return Replies.error("schedule_not_found", "No such class");
            JsonObject report = store.find("reports", "schedule_id", scheduleId);
            if (report == null) return Replies.error("report_not_found", "The class has no evaluation yet");
            report.addProperty("sent", 1);
            report.addProperty("sent_time", System.currentTimeMillis() / 1000);
            server.print("evaluation of " + scheduleId + " sent");
            return Replies.ok();
        });
    }

    private static JsonObject ownSchedule(Store store, JsonObject teacher, String scheduleId) {
        JsonObject s = store.find("schedules", "schedule_id", scheduleId);
        return s != null && Store.text(s, "teacher_id").equals(Store.text(teacher, "teacher_id")) ? s : null;
    }

    /** Every value of a multipart part that is repeated under one name, in order. */
    private static List<byte[]> repeated(byte[] body, String contentType, String name) {
        List<byte[]> values = new ArrayList<>();
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return values;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String header = "name=\"" + name + "\"";
        for (String part : text.split("--" + Pattern.quote(m.group(1)))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains(header)) continue;
            String value = part.substring(end + 4);
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            values.add(value.getBytes(StandardCharsets.ISO_8859_1));
        }
        return values;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }
}
