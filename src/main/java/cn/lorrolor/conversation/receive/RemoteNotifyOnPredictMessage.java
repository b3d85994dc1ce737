/*
 * Stores a received JSON object and returns it unchanged as JSON text from
 * parsePredictMessageJson, or the empty string for null. The four public fields are declared but
 * are not filled by this class.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyOnPredictMessage {
    //发布者id
    public String fromUser;
    //预知消息内容
    public String message;
    //会话id
    public String converId;
    //请求方法，主要用于ConversationManager 判断接收到此消息进行的方法
    public int methodCode;

    private JSONObject jo;

    public RemoteNotifyOnPredictMessage(JSONObject jo) {
        this.jo = jo;
    }

    public String parsePredictMessageJson() {

        if (jo == null) {
            return "";
        }
        return jo.toString();
    }
}
