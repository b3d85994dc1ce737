/*
 * Holds a received conversation-list JSON object and returns it unchanged as text. The public
 * fields, including the nested list, are not filled by this class.
 */
package cn.lorrolor.conversation.receive;

import java.util.ArrayList;

import org.json.JSONObject;

public class RemoteNotifyConversationList {

    public String converId;//会话id
    public String userId;//用户或者员工id
    public String name;//客服用户昵称
    public String logo;//客服用户头像下载地址
    public int methodCode;//当前方法的methodcode,主要用于ConversationManager 判断接收到此消息进行的方法


    /**
     * Starts as null, and nothing in this class creates or fills the list.
     */
    public ArrayList<RemoteNotifyConversationList> converListArray = null;

    /**会话状态
     *
     */
    public int status = -1;

    /**历史会话开始时间
     *
     */
    public long startTime = 0;

    public String customerId = null;
    private JSONObject jo;
    public RemoteNotifyConversationList(JSONObject jo){
        this.jo = jo;
    }

    /**
     * Gives the empty string for a null object instead of throwing.
     */
    public String parseConversationListJson(){
        if(jo == null){
            return "";
        }

        return jo.toString();
    }
}
