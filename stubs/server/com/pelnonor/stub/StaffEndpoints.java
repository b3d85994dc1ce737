/*
 * Registers the library routes and the class-page routes on the shared store. A class's pages are
 * rows of "schedule_tunes" that newPage creates with fresh ids; addLibraryPage then fills one from
 * a library tune, or the upload route writes the file under FILES and stores its path. The book,
 * piece and class-page lists are cut by page(), which counts cp from 0, so cp 1 with limit 10
 * gives rows 10 to 19. Both history routes start from earlierClasses, which keeps the same
 * student's other classes with this teacher that have at least one page, newest first;
 * detail_history reverses that to oldest first, merges a class's library pages into one item per
 * piece, and gives each uploaded photo an item of its own. Multipart bodies go through this file's
 * own parser, which keeps repeated names such as tune[] in order.
 */
package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Call;
import com.pelnonor.stub.BackendServer.Replies;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in: the sheet-music library: books, search, cart, uploads, history, edits, rotation, reports.
 * <p>
 * The library is the seed's "books", their pieces "operns" (book_id) and the pieces' pages "tunes" (opern_id, page).
 * A class's sheet music is the table "schedule_tunes": one row a page, {id, schedule_id, user_id, pic_url, status,
 * tip, tune_id, opern_id, is_updated, rotate_degree, created_time}; tune_id is the library page it was taken from,
 * null for an uploaded photo. Photos are stored under -Dstub.files (target/stub/files) at their pic_url, which the
 * app prefixes with the config's image_service (detail_history gives it prefixed).
 */
final class StaffEndpoints {
    static final String FILES = System.getProperty("stub.files", "target/stub/files");

    private StaffEndpoints() {
    }

    /** A stored photo at its pic_url path (GET /files/...), with its content type; null if there is none. */
    static byte[][] file(String path) throws IOException {
        File file = new File(FILES, path);
        if (!path.startsWith("/files/") || path.contains("..") || !file.isFile()) return null;
        return new byte[][]{Files.readAllBytes(file.toPath()), "image/jpeg".getBytes(StandardCharsets.UTF_8)};
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // StaffService.getScheduleBookList / searchScheduleBookList: StaffBookListModel / StaffSearchModel
        // {books:[{id,sort,name,cover_pic,level,history}], operns:[{id,name,author,pic_url}]}. name "" browses the
        // books; a keyword finds books by name and pieces by name or author, a page (cp from 0) of each.
        server.routeSignedIn("GET", "/teacher_app/tune/new_list", (call, teacher) -> {
            String name = call.param("name") == null ? "" : call.param("name").trim();
            int cp = intParam(call, "cp", 0);
            int limit = intParam(call, "limit", 10);
            Set<String> usedBooks = usedBooks(store, Store.text(teacher, "teacher_id"));
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement e : store.table("books")) {
                JsonObject book = e.getAsJsonObject().deepCopy();
                if (!name.isEmpty() && !Store.text(book, "name").contains(name)) continue;
                book.addProperty("history", usedBooks.contains(Store.text(book, "id")) ? "1" : "0");
                books.add(book);
            }
            List<JsonObject> operns = new ArrayList<>();
            if (!name.isEmpty()) {
                for (JsonElement e : store.table("operns")) {
                    JsonObject opern = e.getAsJsonObject();
                    if (Store.text(opern, "name").contains(name) || Store.text(opern, "author").contains(name)) operns.add(opern);
                }
            }
            JsonObject reply = Replies.ok();
            reply.add("books", page(books, cp, limit));
            reply.add("operns", page(operns, cp, limit));
            return reply;
        });
        // getScheduleOpernList: StaffOpernListModel {operns:[{id,name,author,pic_url}]}, a book's pieces by page
        server.routeSignedIn("GET", "/teacher_app/tune/olist", (call, teacher) -> {
            String keyword = call.param("keyword") == null ? "" : call.param("keyword");
            List<JsonObject> operns = new ArrayList<>();
            for (JsonObject opern : store.where("operns", "book_id", call.param("book_id"))) {
                if (Store.text(opern, "name").contains(keyword)) operns.add(opern);
            }
            JsonObject reply = Replies.ok();
            reply.add("operns", page(operns, intParam(call, "cp", 0), intParam(call, "limit", 10)));
            return reply;
        });
        // getTuneDetails: StaffTunesDetailModel {tunes:[...]}, the pages of the pieces ids[] in page order
        server.route("GET", "/app/tune/tlist", call -> {
            JsonArray tunes = new JsonArray();
            for (String opernId : call.params("ids[]")) {
                for (JsonObject tune : store.where("tunes", "opern_id", opernId)) tunes.add(tune);
            }
            JsonObject reply = Replies.ok();
            reply.add("tunes", tunes);
            return reply;
        });
        // selectScheduleGroup: JSON {opern_ids:[..], schedule_id}: every page of the chosen pieces joins the class
        server.routeSignedIn("POST", "/teacher_app/tune/select_group", (call, teacher) -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject schedule = ownSchedule(store, teacher, Store.text(body, "schedule_id"));
            if (schedule == null) return noSchedule();
            for (JsonElement id : body.getAsJsonArray("opern_ids")) {
                for (JsonObject tune : store.where("tunes", "opern_id", id.getAsString())) addLibraryPage(store, schedule, tune);
            }
            return Replies.ok();
        });
        // uploadScheduleTune: multipart schedule_id and tune[] files (in order): each file is stored and becomes a page
        server.routeSignedIn("POST", "/teacher_app/tune/upload", (call, teacher) -> {
            Map<String, List<Part>> parts = multipart(call);
            String scheduleId = parts.containsKey("schedule_id") ? parts.get("schedule_id").get(0).text() : null;
            JsonObject schedule = ownSchedule(store, teacher, scheduleId);
            if (schedule == null) return noSchedule();
            List<Part> files = parts.get("tune[]");
            if (files == null || files.isEmpty()) return Replies.error("no_file", "No picture uploaded");
            for (Part file : files) {
                JsonObject row = newPage(store, schedule);
                String path = "files/staff/" + Store.text(row, "id") + ".jpg";
                File target = new File(FILES, path);
                target.getParentFile().mkdirs();
                Files.write(target.toPath(), file.data);
                row.addProperty("pic_url", path);
                row.addProperty("file_name", file.fileName);
                server.print("stored " + file.fileName + " (" + file.data.length + " bytes) as " + path);
            }
            return Replies.ok();
        });
        // getScheduleTuneHistory: StaffTuneHistoryModel {tune_history:[{schedule_id,schedule_date,pic_url,title}]}:
        // the student's other classes with sheet music, newest first, each with its first page
        server.routeSignedIn("GET", "/teacher_app/tune/history", (call, teacher) -> {
            JsonArray history = new JsonArray();
            for (JsonObject s : earlierClasses(store, teacher, call.param("schedule_id"))) {
                JsonObject first = pages(store, Store.text(s, "schedule_id")).get(0);
                JsonObject item = new JsonObject();
                item.addProperty("schedule_id", Store.text(s, "schedule_id"));
                item.addProperty("schedule_date", Store.text(s, "start_date"));
                item.addProperty("pic_url", Store.text(first, "pic_url"));
                item.addProperty("title", Store.text(s, "course_name") + " " + Store.text(s, "course_num"));
                history.add(item);
            }
            JsonObject reply = Replies.ok();
            reply.add("tune_history", history);
            return reply;
        });
        // getScheduleDetailHistory: StaffTuneFullHistoryModel {details:[{schedule_id,date,pic_url,opern_name,opern_id,
        // ids}]} by date: a library piece is one item (ids = its pages' tune ids), a photo is one item (no piece);
        // pic_url is a full URL (image_service + path): the screen downloads a chosen photo with it as it is
        server.routeSignedIn("GET", "/teacher_app/tune/detail_history", (call, teacher) -> {
            List<JsonObject> classes = earlierClasses(store, teacher, call.param("schedule_id"));
            java.util.Collections.reverse(classes);
            JsonArray details = new JsonArray();
            for (JsonObject s : classes) {
                Map<String, JsonObject> byOpern = new LinkedHashMap<>();
                for (JsonObject row : pages(store, Store.text(s, "schedule_id"))) {
                    String opernId = Store.text(row, "opern_id");
                    JsonObject item = opernId.isEmpty() ? null : byOpern.get(opernId);
                    if (item == null) {
                        item = new JsonObject();
                        item.addProperty("schedule_id", Integer.parseInt(Store.text(s, "schedule_id")));
                        item.addProperty("date", Store.text(s, "start_date"));
                        item.addProperty("pic_url",
                                Store.text(store.object("config"), "image_service") + Store.text(row, "pic_url"));
                        JsonObject opern = opernId.isEmpty() ? null : store.find("operns", "id", opernId);
                        if (opern == null) {
                            item.add("opern_name", JsonNull.INSTANCE);
                            item.addProperty("opern_id", 0);
                        } else {
                            item.addProperty("opern_name", Store.text(opern, "name"));
                            item.addProperty("opern_id", Integer.parseInt(opernId));
                            byOpern.put(opernId, item);
                        }
                        item.add("ids", new JsonArray());
                        details.add(item);
                    }
                    item.getAsJsonArray("ids").add(opernId.isEmpty() ? Store.text(row, "id") : Store.text(row, "tune_id"));
                }
            }
            JsonObject reply = Replies.ok();
            reply.add("details", details);
            return reply;
        });
        // copyScheduleHistory: JSON {ids:[library tune ids], schedule_id}: those library pages join the class again
        server.routeSignedIn("POST", "/teacher_app/tune/copy_history", (call, teacher) -> {
            JsonObject body = call.json().getAsJsonObject();
            JsonObject schedule = ownSchedule(store, teacher, Store.text(body, "schedule_id"));
            if (schedule == null) return noSchedule();
            for (JsonElement id : body.getAsJsonArray("ids")) {
                JsonObject tune = store.find("tunes", "id", id.getAsString());
                if (tune == null) return Replies.error("no_tune", "No such page: " + id.getAsString());
                addLibraryPage(store, schedule, tune);
            }
            return Replies.ok();
        });
        // getScheduleTuneList: StaffTuneListModel {tunes:[{user_id,schedule_id,pic_url,status,id,tip,tune_id,is_updated}]}
        server.routeSignedIn("GET", "/teacher_app/tune/ustList", (call, teacher) -> {
            JsonObject schedule = ownSchedule(store, teacher, call.param("schedule_id"));
            if (schedule == null) return noSchedule();
            JsonObject reply = Replies.ok();
            reply.add("tunes", page(pages(store, Store.text(schedule, "schedule_id")), intParam(call, "cp", 0), intParam(call, "limit", 30)));
            return reply;
        });
        // deleteTunes: the class's pages ids[] are removed
        server.routeSignedIn("DELETE", "/teacher_app/tune/ustDelete", (call, teacher) -> {
            JsonObject schedule = ownSchedule(store, teacher, call.param("schedule_id"));
            if (schedule == null) return noSchedule();
            Set<String> ids = new HashSet<>(call.params("ids[]"));
            JsonArray rows = store.table("schedule_tunes");
            for (int i = rows.size() - 1; i >= 0; i--) {
                JsonObject row = rows.get(i).getAsJsonObject();
                if (ids.contains(Store.text(row, "id")) && Store.text(row, "schedule_id").equals(Store.text(schedule, "schedule_id"))) rows.remove(i);
            }
            return Replies.ok();
        });
        // rotateScheduleTune: form schedule_tune_id, rotate_degree; query schedule_id: the page's turn is kept
        server.routeSignedIn("PUT", "/teacher_app/tune/rotate", (call, teacher) -> {
            JsonObject schedule = ownSchedule(store, teacher, call.param("schedule_id"));
            if (schedule == null) return noSchedule();
            JsonObject row = null;
            for (JsonObject r : pages(store, Store.text(schedule, "schedule_id"))) {
                if (Store.text(r, "id").equals(call.param("schedule_tune_id"))) row = r;
            }
            if (row == null) return Replies.error("no_tune", "No such page: " + call.param("schedule_tune_id"));
            row.addProperty("rotate_degree", Integer.parseInt(call.param("rotate_degree")) % 360);
            row.addProperty("is_updated", "1");
            return Replies.ok();
        });
        // reportTune: multipart tune_id and tune_error_img (the marked page): kept in "tune_reports"
        server.route("POST", "/app/tune/report", call -> {
            Map<String, List<Part>> parts = multipart(call);
            List<Part> images = parts.get("tune_error_img");
            if (!parts.containsKey("tune_id") || images == null) return Replies.error("no_file", "No picture uploaded");
            JsonObject report = new JsonObject();
            report.addProperty("tune_id", parts.get("tune_id").get(0).text());
            report = store.insert("tune_reports", "id", report);
            String path = "files/staff/report-" + Store.text(report, "id") + ".jpg";
            File target = new File(FILES, path);
            target.getParentFile().mkdirs();
            Files.write(target.toPath(), images.get(0).data);
            report.addProperty("pic_url", path);
            return Replies.ok();
        });
    }

    private static JsonObject noSchedule() {
        return Replies.error("schedule_not_found", "No such class");
    }

    private static int intParam(Call call, String name, int otherwise) {
        String value = call.param(name);
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    private static JsonArray page(List<JsonObject> rows, int cp, int limit) {
        JsonArray page = new JsonArray();
        for (int i = cp * limit; i < rows.size() && i < (cp + 1) * limit; i++) page.add(rows.get(i));
        return page;
    }

    /** The teacher's class of that id, null if there is none. */
    private static JsonObject ownSchedule(Store store, JsonObject teacher, String scheduleId) {
        JsonObject schedule = store.find("schedules", "schedule_id", scheduleId);
        return schedule != null && Store.text(schedule, "teacher_id").equals(Store.text(teacher, "teacher_id")) ? schedule : null;
    }

    /** A class's pages in order. */
    static List<JsonObject> pages(Store store, String scheduleId) {
        return store.where("schedule_tunes", "schedule_id", scheduleId);
    }

    /** The same student's other classes of this teacher that have sheet music, newest first. */
    private static List<JsonObject> earlierClasses(Store store, JsonObject teacher, String scheduleId) {
        JsonObject schedule = ownSchedule(store, teacher, scheduleId);
        List<JsonObject> classes = new ArrayList<>();
        if (schedule == null) return classes;
        for (JsonObject s : store.where("schedules", "student_id", Store.text(schedule, "student_id"))) {
            if (s == schedule || !Store.text(s, "teacher_id").equals(Store.text(teacher, "teacher_id"))) continue;
            if (!pages(store, Store.text(s, "schedule_id")).isEmpty()) classes.add(s);
        }
        classes.sort((a, b) -> Long.compare(b.get("start_timestamp").getAsLong(), a.get("start_timestamp").getAsLong()));
        return classes;
    }

    /** The books whose pieces the teacher has given a class. */
    private static Set<String> usedBooks(Store store, String teacherId) {
        Set<String> books = new HashSet<>();
        for (JsonObject s : store.where("schedules", "teacher_id", teacherId)) {
            for (JsonObject row : pages(store, Store.text(s, "schedule_id"))) {
                JsonObject opern = store.find("operns", "id", Store.text(row, "opern_id"));
                if (opern != null) books.add(Store.text(opern, "book_id"));
            }
        }
        return books;
    }

    private static JsonObject newPage(Store store, JsonObject schedule) {
        JsonObject row = new JsonObject();
        row.addProperty("schedule_id", Store.text(schedule, "schedule_id"));
        row.addProperty("user_id", Store.text(schedule, "student_id"));
        row.addProperty("status", "1");
        row.addProperty("tip", "");
        row.add("tune_id", JsonNull.INSTANCE);
        row.add("opern_id", JsonNull.INSTANCE);
        row.addProperty("is_updated", "0");
        row.addProperty("rotate_degree", 0);
        row.addProperty("created_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return store.insert("schedule_tunes", "id", row);
    }

    private static void addLibraryPage(Store store, JsonObject schedule, JsonObject tune) {
        JsonObject row = newPage(store, schedule);
        row.addProperty("pic_url", Store.text(tune, "pic_url"));
        row.addProperty("tune_id", Store.text(tune, "id"));
        row.addProperty("opern_id", Store.text(tune, "opern_id"));
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String fileName;
        final byte[] data;

        Part(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8).trim();
        }
    }

    /** The parts of a multipart/form-data request by name, in order (a repeated name such as tune[] keeps each). */
    static Map<String, List<Part>> multipart(Call call) throws IOException {
        String type = String.valueOf(call.header("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!type.startsWith("multipart/") || at < 0) throw new IOException("not multipart: " + type);
        String boundaryText = type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        byte[] boundary = ("--" + boundaryText).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        Map<String, List<Part>> parts = new LinkedHashMap<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length;
            if (from + 1 < body.length && body[from] == '-' && body[from + 1] == '-') break;
            from += 2; // CRLF after the boundary
            int next = indexOf(body, boundary, from);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            String head = new String(body, from, headEnd - from, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the boundary
            String name = attribute(head, "name");
            parts.computeIfAbsent(name, k -> new ArrayList<>()).add(new Part(attribute(head, "filename"), data));
            start = next;
        }
        return parts;
    }

    private static String attribute(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String piece : line.split(";")) {
                piece = piece.trim();
                if (piece.startsWith(key + "=")) return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
