/*
 * Wraps a received JSON object and gives it back as JSON text. The constructor stores only that
 * object, so the public fields keep their declared defaults here (null strings, status -1) until
 * other code assigns them.
 */
package cn.lorrolor.conversation.receive;

import org.json.JSONObject;

public class RemoteNotifyConversationInformation {
    /**
     * 会话ID
     */
    public String converId;
    /**
     *  当前方法的methodcode,主要用于ConversationManager 判断接收到此消息进行的方法
     */
    public int methodCode;

    /**
     * 会话名称
     */
    public String name;

    /**
     * 站点ID
     */
    public String siteId = null;

    /**
     * 头像
     */
    public String logo = null;

    /**
     * 通知状态
     */
    public int status = -1;

    /**
     * 邀请人
     */
    public String creater = null;

    /**
     * 客户ID
     */
    public String customerId = null;

    /**
     * 创建时间
     */
    public String createdTime = null;

    /**
     * 开始时间
     */
    public String startTime = null;

    /**
     * 会话所属的模板id
     */
    public String templateId = null;

    /**
     * 会话所属的模板name
     */
    public String templateName = null;

    /**
     * 消息类型
     */
    public int type;

    JSONObject conversationInfo;

    private JSONObject jo;

    public RemoteNotifyConversationInformation(JSONObject jo){
       this.jo = jo;
    }

    /**
     * Returns the stored object's toString(), which is compact JSON text, or the empty string when
     * the constructor was given null, so callers never have to handle a null result.
     */
    public String parseConversationInformationJson(){

        if(jo == null)
            return "";

        return jo.toString();
    }
}
