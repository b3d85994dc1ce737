/*
 * Stores a history-conversations JSON object, and parseJson returns its JSON text, or the empty
 * string when the object is null.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyUserHistoryConversations {
    private JSONObject jo;
    public RemoteNotifyUserHistoryConversations(JSONObject jo) {
        this.jo = jo;
    }

    public String parseJson() {
        if (jo == null) {
            return "";
        }
        return jo.toString();
    }
}
