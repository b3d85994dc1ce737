/*
 * Wraps a user-information JSON object and returns it unchanged as text. The public fields keep
 * their defaults here: null strings, status -1 and type -1.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyUserInformation {
    public int methodCode;//当前方法的methodcode,主要用于ConversationManager 判断接收到此消息进行的方法

    public String userId = null;//用户id
    public String userName = null;//用户名称
    public String logo = null;//用户头像
    public String nickName = null;//用户昵称
    public int status = -1;//用户状态

    /**
     * 用户类型
     */
    public int type = -1;


    private JSONObject jo;
    public RemoteNotifyUserInformation(JSONObject jo){

        this.jo = jo;
    }

    /**
     * Returns compact JSON text from the stored object, or the empty string when the constructor
     * received null.
     */
    public String parseUserInformationJson(){
        if(jo == null){
            return "";
        }

        return jo.toString();
    }
}
