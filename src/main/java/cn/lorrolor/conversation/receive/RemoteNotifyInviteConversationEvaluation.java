/*
 * Keeps the received JSON object and returns it as text from parseQueueInformationJson, or the
 * empty string for null. The public methodCode and message fields are not set by this class.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyInviteConversationEvaluation {

    public int methodCode;//当前方法的methodcode,主要用于ConversationManager 判断接收到此消息进行的方法

    public String message = null;//会话提示信息

    private JSONObject jo;
    public RemoteNotifyInviteConversationEvaluation(JSONObject jo){
        this.jo = jo;
    }

    public String parseQueueInformationJson(){
        if(jo == null)
            return "";
        return jo.toString();
    }

}
