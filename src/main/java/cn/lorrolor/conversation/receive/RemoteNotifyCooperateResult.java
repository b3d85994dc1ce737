/*
 * Keeps the given JSON object and returns it as compact JSON text from parseJson, or the empty
 * string when the object is null.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyCooperateResult {
    private JSONObject jo;
    public RemoteNotifyCooperateResult(JSONObject jo) {
        this.jo = jo;
    }

    public String parseJson() {
        if (jo == null) {
            return "";
        }
        return jo.toString();
    }
}
