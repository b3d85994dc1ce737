/*
 * Keeps a member-info JSON object from the constructor and serialises it back to text on request,
 * returning the empty string when that object is null.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

/**
 * 会话成员信息
 */
public class RemoteNotifyConversationMemberInfo {
    //返回当前会话的会话id
    public String converId;

    // 成员的标识
    public String userId;

    public int status;

    // 成员类型，-1为无效
    public int type = -1;


    private JSONObject jo;
    public RemoteNotifyConversationMemberInfo(JSONObject jo){
        this.jo = jo;
    }


    public String parseConversationMemberInfoJson(){
        if(jo == null)
            return "";

        return jo.toString();
    }
}
