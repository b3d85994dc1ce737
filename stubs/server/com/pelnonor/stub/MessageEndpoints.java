package com.pelnonor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.pelnonor.stub.BackendServer.Replies;

import java.util.List;

/**
 * Part of the backend stand-in: the message centre (MessageApi) — lists paged by msg_type, a message's detail,
 * read and read-all, accept/refuse. Messages are rows of the "messages" table {id, teacher_id, msg_type
 * (1 invitation, 2 notice), type (5 lesson invite, 6 time invite, 7 lesson plan, others plain), title, content
 * [{label,value}], is_read (2 = read), url}; the unread counts (msg_center/info) are MainEndpoints' and read the
 * same rows. An answered invitation keeps the action code and a "状态：" row in its content, and is read.
 */
final class MessageEndpoints {
    /** Messages per page of msg_center/list. */
    static final int PAGE_SIZE = 10;

    private MessageEndpoints() {
    }

    static void register(BackendServer server) {
        Store store = server.store;
        // fetchMsgList: ResponseModel<MsgList{total, list[id,title,content,is_read,url]}>, page from 1
        server.routeSignedIn("POST", "/teacher_app/msg_center/list", (call, teacher) -> {
            String msgType = call.param("msg_type");
            int page = Math.max(1, Integer.parseInt(call.param("page") == null ? "1" : call.param("page")));
            JsonArray list = new JsonArray();
            int total = 0;
            for (JsonObject m : store.where("messages", "teacher_id", Store.text(teacher, "teacher_id"))) {
                if (!Store.text(m, "msg_type").equals(msgType)) continue;
                if (total >= (page - 1) * PAGE_SIZE && total < page * PAGE_SIZE) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"id", "title", "content", "is_read", "url"}) item.add(key, m.get(key));
                    list.add(item);
                }
                total++;
            }
            JsonObject data = new JsonObject();
            data.addProperty("total", total);
            data.add("list", list);
            return Replies.data(data);
        });
        // fetchMsgDetail: ResponseModel<MsgDetail{title,type,content}>
        server.routeSignedIn("POST", "/teacher_app/msg_center/detail", (call, teacher) -> {
            JsonObject m = message(store, teacher, call.param("msg_id"));
            if (m == null) return notFound();
            JsonObject data = new JsonObject();
            for (String key : new String[]{"title", "type", "content"}) data.add(key, m.get(key));
            return Replies.data(data);
        });
        // markMsgRead
        server.routeSignedIn("POST", "/teacher_app/msg_center/read", (call, teacher) -> {
            JsonObject m = message(store, teacher, call.param("msg_id"));
            if (m == null) return notFound();
            m.addProperty("is_read", 2);
            return Replies.data(JsonNull.INSTANCE);
        });
        // markAllRead: every message of the teacher
        server.routeSignedIn("POST", "/teacher_app/msg_center/read_all", (call, teacher) -> {
            for (JsonObject m : store.where("messages", "teacher_id", Store.text(teacher, "teacher_id"))) {
                m.addProperty("is_read", 2);
            }
            return Replies.data(JsonNull.INSTANCE);
        });
        // takeMsgAction: action_type accept/refuse = 2/1 (type 5), 4/3 (type 6), 6/5 (type 7); once per message
        server.routeSignedIn("POST", "/teacher_app/msg_center/action", (call, teacher) -> {
            JsonObject m = message(store, teacher, call.param("msg_id"));
            if (m == null) return notFound();
            int type = Integer.parseInt(Store.text(m, "type"));
            int action = Integer.parseInt(call.param("action_type") == null ? "0" : call.param("action_type"));
            if (type < 5 || type > 7 || (action + 1) / 2 != type - 4) {
                return Replies.error("msg_action_invalid", "该消息不能执行此操作");
            }
            if (m.has("action")) {
                return Replies.error("msg_action_done", "该消息已处理");
            }
            boolean accept = action % 2 == 0;
            m.addProperty("action", action);
            m.addProperty("is_read", 2);
            JsonObject state = new JsonObject();
            state.addProperty("label", "状态：");
            state.addProperty("value", !accept ? "已拒绝" : type == 6 ? "已释放时间" : "已接受");
            m.getAsJsonArray("content").add(state);
            return Replies.data(JsonNull.INSTANCE);
        });
    }

    /** The teacher's message of this id, null if there is none. */
    private static JsonObject message(Store store, JsonObject teacher, String msgId) {
        List<JsonObject> rows = store.where("messages", "id", msgId);
        for (JsonObject m : rows) {
            if (Store.text(m, "teacher_id").equals(Store.text(teacher, "teacher_id"))) return m;
        }
        return null;
    }

    private static JsonObject notFound() {
        return Replies.error("msg_not_found", "消息不存在");
    }
}
