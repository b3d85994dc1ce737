/*
 * parseJson returns the constructor's JSON object as text, or the empty string when that object is
 * null.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyPendingConversation {
    private JSONObject jo;
    public RemoteNotifyPendingConversation(JSONObject jo) {
        this.jo = jo;
    }

    public String parseJson() {
        if (jo == null) {
            return "";
        }
        return jo.toString();
    }
}
