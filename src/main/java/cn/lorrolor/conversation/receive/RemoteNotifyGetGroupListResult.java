/*
 * Stores the JSON object passed in, and parseJson turns it back into text, giving the empty string
 * for a null object.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyGetGroupListResult {
    private JSONObject jo;
    public RemoteNotifyGetGroupListResult(JSONObject jo) {
        this.jo = jo;
    }

    public String parseJson() {
        if (jo == null) {
            return "";
        }
        return jo.toString();
    }
}
