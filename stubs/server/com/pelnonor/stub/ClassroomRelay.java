package com.pelnonor.stub;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Replies;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the live classroom's data channel: a socket.io relay (netty-socketio 1.7.19, the protocol of the
 * app's socket.io-client 1.0.x) over TLS with the stand-in's certificate, on BIND:9443 (stub.classroomPort), the
 * address the "classroom" settings hand out in enterClassroom's socketIoData. Events as the app's
 * SocketIoDataChannel speaks them: "authenticate" {uid, token} (a token issued by im_token) and "join" {roomId},
 * each answered {status} (0 = ok); the others in the room get "remote_join" / "remote_leave" /
 * "remote_disconnect" {uid}; a "msg" envelope {"0","1","2","3","s"} goes to the others and is kept for "sync" by
 * its "s" (0 appended, 1 the latest of its msgId kept, 2 not kept); "sync" {offset} is answered
 * {data: Base64(gzip(JSON array of kept envelopes)), offset: next, end}; the same uid joining the room again
 * gets the older connection a "kickout".
 * It also serves the classroom's HTTP calls (TeacherApi): the data-channel token, the class's sheet music and
 * the praise (like) count, the class's start/finish status, and the stat service's reports (StatApi), kept in the table "classroom_stats".
 */
public final class ClassroomRelay {
    static final int PORT = Integer.getInteger("stub.classroomPort", 9443);
    /** Envelopes a sync reply carries at most. */
    static final int SYNC_PAGE = 50;

    private final BackendServer backend;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<>());
    /** room -> kept envelopes, in order: {msgId, JSON text} */
    private final Map<String, List<String[]>> kept = new HashMap<>();
    private SocketIOServer io;

    private ClassroomRelay(BackendServer backend) {
        this.backend = backend;
    }

    /** Registers the classroom's endpoints and starts the relay; called once from BackendServer.start. */
    static ClassroomRelay register(BackendServer server) {
        ClassroomRelay relay = new ClassroomRelay(server);
        Store store = server.store;
        // TeacherApi.getImToken / refreshImToken: dataChannel -> ImTokenModel2 {im_token}, what "authenticate" takes
        BackendServer.TeacherHandler token = (call, teacher) -> {
            JsonObject reply = Replies.ok();
            reply.addProperty("im_token", relay.issueToken());
            return reply;
        };
        server.routeSignedIn("GET", "/teacher_app/auth/im_token", token);
        server.routeSignedIn("POST", "/teacher_app/im/refreshToken", token);
        // TeacherApi.getMusicList: schedule_id, cp, limit -> MusicListModel {tunes:[...]}, the class's pages
        server.routeSignedIn("GET", "/app/tune/ustList", (call, teacher) -> {
            JsonObject s = store.find("schedules", "schedule_id", call.param("schedule_id"));
            if (s == null || !Store.text(s, "teacher_id").equals(Store.text(teacher, "teacher_id"))) {
                return Replies.error("schedule_not_found", "No such class");
            }
            List<JsonObject> rows = StaffEndpoints.pages(store, Store.text(s, "schedule_id"));
            int cp = number(call.param("cp"), 0);
            int limit = number(call.param("limit"), 35);
            JsonArray tunes = new JsonArray();
            for (int i = cp * limit; i < rows.size() && i < (cp + 1) * limit; i++) tunes.add(rows.get(i));
            JsonObject reply = Replies.ok();
            reply.add("tunes", tunes);
            return reply;
        });
        // TeacherApi.presentSchedule: schedule_id -> ResponseModel2; the teacher praised the student (kept as a count)
        server.routeSignedIn("POST", "/teacher_app/schedule/presentation", (call, teacher) -> {
            JsonObject s = store.find("schedules", "schedule_id", call.param("schedule_id"));
            if (s == null || !Store.text(s, "teacher_id").equals(Store.text(teacher, "teacher_id"))) {
                return Replies.error("schedule_not_found", "No such class");
            }
            synchronized (store) {
                s.addProperty("presentations", (s.has("presentations") ? s.get("presentations").getAsInt() : 0) + 1);
            }
            return Replies.ok();
        });
        // TeacherApi.updateScheduleStatus: JSON {schedule_id, status: 2 started / -1 finished} -> ResponseModel2; kept
        // on the schedule as "class_status" (its listed "status" is the timetable's, left as seeded)
        server.routeSignedIn("POST", "/teacher_app/schedule/updateStatus", (call, teacher) -> {
            JsonObject req = call.json().getAsJsonObject();
            JsonObject s = store.find("schedules", "schedule_id", Store.text(req, "schedule_id"));
            if (s == null || !Store.text(s, "teacher_id").equals(Store.text(teacher, "teacher_id"))) {
                return Replies.error("schedule_not_found", "No such class");
            }
            s.addProperty("class_status", Store.text(req, "status"));
            server.print("classroom: schedule " + Store.text(s, "schedule_id") + " class_status " + Store.text(req, "status"));
            return Replies.ok();
        });
        // StatApi.reportStat: POST {stat_service}classroom_stat/report/{AppId} (AppId = panda_<flavor>), a JSON
        // ReportBase (alarm / lv / rv / stat) -> ResponseModel2; each report is kept in "classroom_stats"
        for (String flavor : new String[]{"dev", "test", "pre", "master"}) {
            String appId = "panda_" + flavor;
            server.route("POST", "/classroom_stat/report/" + appId, call -> {
                JsonObject row = new JsonObject();
                row.addProperty("app_id", appId);
                row.add("report", call.json());
                store.insert("classroom_stats", "id", row);
                JsonObject report = row.get("report").getAsJsonObject();
                StringBuilder events = new StringBuilder();
                if (report.has("alarm")) {
                    for (com.google.gson.JsonElement a : report.getAsJsonArray("alarm")) {
                        events.append(' ').append(Store.text(a.getAsJsonObject(), "evt"));
                    }
                }
                server.print("classroom stat: " + appId + " r=" + Store.text(report, "r") + " sid=" + Store.text(report, "sid")
                        + (report.has("alarm") ? " alarm" + events : ""));
                return Replies.ok();
            });
        }
        relay.start();
        return relay;
    }

    private static int number(String value, int otherwise) {
        return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
    }

    /** A data-channel token the relay accepts from now on (the im_token endpoint hands these out). */
    public String issueToken() {
        String t = UUID.randomUUID().toString();
        tokens.add(t);
        return t;
    }

    private void start() {
        Configuration config = new Configuration();
        config.setHostname(BackendServer.BIND);
        config.setPort(PORT);
        SocketConfig socketConfig = new SocketConfig();
        socketConfig.setReuseAddress(true);
        config.setSocketConfig(socketConfig);
        try {
            config.setKeyStore(new FileInputStream(BackendServer.KEYSTORE));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        config.setKeyStorePassword(new String(BackendServer.PASSWORD));
        config.setKeyStoreFormat("PKCS12");
        config.setSSLProtocol("TLS"); // 1.7.19 defaults to "TLSv1"
        SocketIOServer s = new SocketIOServer(config);
        s.addEventListener("authenticate", Map.class, (client, req, ack) -> {
            String uid = req == null ? null : (String) req.get("uid");
            boolean ok = uid != null && tokens.contains(String.valueOf(req.get("token")));
            if (ok) client.set("uid", uid);
            client.sendEvent("authenticate", status(ok ? 0 : 1));
            backend.print("classroom relay: authenticate " + uid + " -> " + (ok ? "ok" : "refused"));
        });
        s.addEventListener("join", Map.class, (client, req, ack) -> {
            String uid = client.get("uid");
            String room = req == null ? null : (String) req.get("roomId");
            if (uid == null || room == null) {
                client.sendEvent("join", status(uid == null ? 2 : 3));
                return;
            }
            for (SocketIOClient other : s.getRoomOperations(room).getClients()) {
                if (uid.equals(other.get("uid"))) {
                    other.leaveRoom(room);
                    other.del("room");
                    other.sendEvent("kickout");
                } else {
                    client.sendEvent("remote_join", uid(other.get("uid")));
                }
            }
            client.joinRoom(room);
            client.set("room", room);
            client.sendEvent("join", status(0));
            s.getRoomOperations(room).sendEvent("remote_join", client, uid(uid));
            backend.print("classroom relay: " + uid + " joins room " + room);
        });
        s.addEventListener("msg", Map.class, (client, envelope, ack) -> {
            String room = client.get("room");
            if (room == null || envelope == null) return;
            keep(room, envelope);
            s.getRoomOperations(room).sendEvent("msg", client, envelope);
            backend.print("classroom relay: msg " + envelope.get("1") + " from " + client.get("uid") + " in room " + room);
        });
        s.addEventListener("sync", Map.class, (client, req, ack) -> {
            String room = client.get("room");
            int offset = req != null && req.get("offset") instanceof Number ? ((Number) req.get("offset")).intValue() : 0;
            Map<String, Object> reply = syncReply(room, offset);
            client.sendEvent("sync", reply);
            backend.print("classroom relay: sync room " + room + " from " + offset + " to " + reply.get("offset"));
        });
        s.addEventListener("leave", Object.class, (client, nothing, ack) -> left(s, client, "remote_leave"));
        s.addDisconnectListener(client -> left(s, client, "remote_disconnect"));
        s.start();
        io = s;
        backend.print("classroom relay listening on https://" + BackendServer.HOST + ":" + PORT + "/socket.io ("
                + BackendServer.BIND + ")");
    }

    /** The client leaves its room; the others there get event {uid}. */
    private void left(SocketIOServer s, SocketIOClient client, String event) {
        String room = client.get("room");
        if (room == null) return;
        client.del("room");
        client.leaveRoom(room);
        s.getRoomOperations(room).sendEvent(event, uid(client.get("uid")));
        backend.print("classroom relay: " + client.get("uid") + " " + event.substring(7) + "s room " + room);
    }

    /** Keeps an envelope for sync by its storage type "s": 0 append, 1 replace the one of the same msgId, 2 none. */
    private synchronized void keep(String room, Map<?, ?> envelope) {
        int storage = envelope.get("s") instanceof Number ? ((Number) envelope.get("s")).intValue() : 2;
        if (storage != 0 && storage != 1) return;
        List<String[]> list = kept.computeIfAbsent(room, r -> new ArrayList<>());
        String id = String.valueOf(envelope.get("1"));
        if (storage == 1) list.removeIf(e -> e[0].equals(id));
        list.add(new String[]{id, new Gson().toJson(envelope)});
    }

    private synchronized Map<String, Object> syncReply(String room, int offset) {
        List<String[]> list = room == null ? Collections.emptyList() : kept.getOrDefault(room, Collections.emptyList());
        int from = Math.max(0, Math.min(offset, list.size()));
        int to = Math.min(list.size(), from + SYNC_PAGE);
        StringBuilder array = new StringBuilder("[");
        for (int i = from; i < to; i++) array.append(i > from ? "," : "").append(list.get(i)[1]);
        array.append(']');
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(array.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("data", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        reply.put("offset", to);
        reply.put("end", to >= list.size());
        return reply;
    }

    private static Map<String, Object> status(int status) {
        return Collections.singletonMap("status", status);
    }

    private static Map<String, Object> uid(Object uid) {
        return Collections.singletonMap("uid", uid);
    }
}
