package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * State of the backend stand-in: the seed data files (seed.json beside this class, then each area's seed-*.json
 * merged into it) as JSON tables, changed in
 * place by the endpoints. A table is a JSON array of objects ("teachers", "students", "schedules", ...), a
 * setting is a JSON object ("config"). Schedules are seeded relative to today ("day": -2 = two days ago,
 * "start_time": "19:00") so that the timetable always has past and coming classes; their dates and
 * timestamps are worked out at load.
 */
public final class Store {
    static final String SEED = "stubs/server/com/pelnonor/stub/seed.json";
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    private final JsonObject data;

    Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : table("schedules")) dateSchedule(e.getAsJsonObject());
    }

    /** Loads seed.json: -Dstub.seed, else from the project root, else beside the compiled class's source. */
    static Store load() throws IOException {
        File file = new File(System.getProperty("stub.seed", SEED));
        if (!file.isFile()) {
            try {
                // target/test-classes/com/pelnonor/stub -> project root
                File classes = new File(Store.class.getProtectionDomain().getCodeSource().getLocation().toURI());
                file = new File(classes.getParentFile().getParentFile(), SEED);
            } catch (URISyntaxException | SecurityException e) {
                throw new IOException("seed data not found: " + SEED, e);
            }
        }
        JsonObject data = read(file);
        File[] parts = file.getParentFile().listFiles((dir, name) -> name.startsWith("seed-") && name.endsWith(".json"));
        if (parts != null) {
            java.util.Arrays.sort(parts);
            for (File part : parts) merge(data, read(part));
        }
        return new Store(data);
    }

    private static JsonObject read(File file) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Adds an area's seed file (seed-*.json) to the data: a settings object's keys are added; a table's rows are
     * appended, except a row whose first key has the value of an existing row's same key, which adds its fields
     * to that row.
     */
    private static void merge(JsonObject data, JsonObject part) {
        for (String name : part.keySet()) {
            JsonElement value = part.get(name);
            if (!data.has(name)) {
                data.add(name, value);
            } else if (value.isJsonObject()) {
                for (String key : value.getAsJsonObject().keySet()) data.getAsJsonObject(name).add(key, value.getAsJsonObject().get(key));
            } else {
                for (JsonElement e : value.getAsJsonArray()) {
                    JsonObject row = e.getAsJsonObject();
                    String key = row.keySet().iterator().next();
                    JsonObject same = null;
                    for (JsonElement old : data.getAsJsonArray(name)) {
                        if (old.getAsJsonObject().has(key) && old.getAsJsonObject().get(key).equals(row.get(key))) same = old.getAsJsonObject();
                    }
                    if (same == null) {
                        data.getAsJsonArray(name).add(row);
                    } else {
                        for (String k : row.keySet()) same.add(k, row.get(k));
                    }
                }
            }
        }
    }

    /** A table; an absent one is created empty. */
    public JsonArray table(String name) {
        if (!data.has(name)) data.add(name, new JsonArray());
        return data.getAsJsonArray(name);
    }

    /** A settings object; an absent one is created empty. */
    public JsonObject object(String name) {
        if (!data.has(name)) data.add(name, new JsonObject());
        return data.getAsJsonObject(name);
    }

    /** The first row whose key has this value (compared as text), null if none. */
    public JsonObject find(String table, String key, String value) {
        List<JsonObject> rows = where(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Every row whose key has this value (compared as text). */
    public List<JsonObject> where(String table, String key, String value) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (value != null && row.has(key) && !row.get(key).isJsonNull() && value.equals(text(row, key))) rows.add(row);
        }
        return rows;
    }

    /** Adds a row, giving it the next number under idKey if it has none; returns it. */
    public JsonObject insert(String table, String idKey, JsonObject row) {
        if (!row.has(idKey)) {
            long max = 0;
            for (JsonElement e : table(table)) {
                JsonObject r = e.getAsJsonObject();
                if (r.has(idKey)) max = Math.max(max, Long.parseLong(text(r, idKey)));
            }
            row.addProperty(idKey, String.valueOf(max + 1));
        }
        table(table).add(row);
        return row;
    }

    /** A field as text ("" if absent or null). */
    public static String text(JsonObject row, String key) {
        JsonElement value = row.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static void dateSchedule(JsonObject s) {
        if (!s.has("day")) return;
        LocalDate date = LocalDate.now().plusDays(s.get("day").getAsLong());
        LocalTime start = LocalTime.parse(text(s, "start_time"));
        long duration = s.has("duration") ? s.get("duration").getAsLong() : 1800; // seconds, as the classroom reads it
        s.addProperty("start_timestamp", date.atTime(start).atZone(ZoneId.systemDefault()).toEpochSecond());
        s.addProperty("start_date", date.format(DateTimeFormatter.ISO_LOCAL_DATE));
        s.addProperty("start_weekday", WEEKDAYS[date.getDayOfWeek().getValue() - 1]);
        s.addProperty("end_time", start.plusSeconds(duration).toString());
    }
}
