/*
 * Holds a system-notice JSON object and returns its text, or the empty string for null. methodCode
 * and message are not assigned by this class.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

/**
 * 系统消息通知
 */
public class RemoteNotifySystemMessage {

    public int methodCode;//当前方法的methodcode,主要用于ConversationManager 判断接收到此消息进行的方法

    public String message = null;//通告信息的具体内容

    private JSONObject jo;
    public RemoteNotifySystemMessage(JSONObject jo){
        this.jo = jo;

    }

    public String parseSystemInformationJson(){
        if(jo == null)
            return "";
        return jo.toString();
    }
}
