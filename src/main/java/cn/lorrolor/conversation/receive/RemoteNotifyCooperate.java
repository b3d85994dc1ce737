/*
 * Carries one JSON object from the constructor to parseJson, which returns its text, or the empty
 * string when it is null.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyCooperate {
    private JSONObject jo;
    public RemoteNotifyCooperate(JSONObject jo) {
        this.jo = jo;
    }

    public String parseJson() {
        if (jo == null) {
            return "";
        }
        return jo.toString();
    }
}
