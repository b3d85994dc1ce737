/*
 * Holds the chat-session state for the SDK in one serializable object. This includes window flags,
 * feature switches (int fields that default to 1), leave-message settings, the current agent's
 * details, and a map of ConversationInfo keyed by conversation id. Most fields are public and
 * callers read and write them directly; only the window flag and the request-id map go through
 * methods. BaseMsg.requestChatMsg records each chat request id here under its template id, and
 * getTargetId2RequestIdMap reads it back. Conversation ids are treated as a template id, then an
 * underscore, then a suffix; getTemplateIdByConverId relies on this split, while
 * conversationIsExistByTemplateId finds a conversation by substring match on the template id.
 */
package cn.lorrolor.conversation;

import android.text.TextUtils;

import cn.lorrolor.conversation.cManager.ConversationInfo;
import cn.lorrolor.conversation.cManager.WaiterInfo;
import cn.lorrolor.conversation.msgutil.LeaveMsgSettingBody;
import cn.lorrolor.settings.EvaluateInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description 会话信息、配置信息、留言方式信息、通道信息、聊天窗口开关状体信息 统一管理
 */
public class NConversationManager implements Serializable {
    /**
     * Pinned serialization version; changing it makes instances serialized earlier fail to
     * deserialize.
     */
    private static final long serialVersionUID = 9029265721178841898L;
    // Creates a new instance.
    public NConversationManager() {
    }

    //本地会话是否打开，默认是关闭的
    private boolean isOpenedChatWindow;
    //初始化成功并获取到接待组后，需要设置参数给未接入的目标id
    private Map<String, String> targetId2RequestIdMap = new HashMap<String, String>();
    //会话，方便 后期扩充
    public Map<String, ConversationInfo> conversationInfoMap = new ConcurrentHashMap<String, ConversationInfo>();

    //记下来该消息的时间戳和消息id

    public Long newMsgTime;
    public String newMsgId;

    //当前会话可用 其他的（包括其他所有）都不可用
    public boolean isAvailableLeavemsg = true;
    public long sdkdisconnecttime;
    //留言 1有三次机会留言  2，不同状态机会
    public int leaveMsgPlan = 0;
    public String leaveMsgURL = "";
    //是否允许评价，每次的评价状体-----保存在ntConversationManager
    public int enable_evaluate = 1;
    public int leaveuseable; //3  可用不可用
    //工作类型字段  区分 留言方式
    public int visitor_chatStatus;
    //留言灰色提示语
    public String leaveContentValueTips;
    //开关
    public int enable_picture = 1;
    public int enable_face = 1;
    public int enable_voiceInfo = 1;
    public int enable_smallVideo = 1;
    //常见问题
    public int common_problems = 1;
    //转接人工
    public int enable_staffservice = 1;
    //语音识别
    public int enable_voice_recognition = 1;
    //语音识别控件位置
    public int voice_recognition_position = 1;
    //输入引导
    public int enable_input_guide = 1;

    //公告
    public String noticeContent;
    public int isNotice;

    public int newconver = 1;
    public int autoconnect = 0;

    //当前会话所绑定的图标
    public String settingicon = null;

    //当前会话客服的id
    public String kfid = null;
    //当前会话客服的名称
    public String kfname = null;
    //企业名称
    public String enterpriseName;
    //企业 logo
    public String enterpriseLogo;

    //当前会话客服状态
    public int kefustatus = -1;
    //标记聊天窗口是否为当前活跃模式
    public boolean chatWindowOpen = false;
    //未读消息数
    public int unReadMsgNum = 0;
    //保存客服设置的leavemessageplan
    public List<LeaveMsgSettingBody> leaveMsgSettingList = null;

    //给BasePager  回调处理数据用到的前提条件
    public String toUser;
    public String siteId;
    public String sellerId;
    public String goodsId;
    public String templateid;

    //记录当前进入会话页面次数
    public int comeToChatWindowNum = 0;

    //当置为true时录音是向上滑动显示取消文字，否则显示手指上滑取消发送
    public volatile boolean isTouchVoice;

    public void setChatWindowStatus(boolean isOpenedChatWindow) {
        this.isOpenedChatWindow = isOpenedChatWindow;
    }

    public boolean getChatWindowStatus() {
        return isOpenedChatWindow;
    }

    public boolean isOpenCamera = true; // 是否允许打开照相功能
    public boolean isReversalCamra = true; // 是否允许开启摄像头反转
    public boolean isOpenMicrophone = true; // 是否开启声音解析服务
    public ArrayList<EvaluateInfo> evaluateInfos = null;
    public String templateName = "";
    public String waiterIconUrl = "";
    public String waiterSignature = "";
    public String waiterId="";
    public String waitername = "";
    public int waiterType = 1; //1.客服 2.机器人

    /**
     * An empty or null target is stored under the literal key "templateId", and the getter makes
     * the same substitution, so both sides use one slot. A second put for the same target
     * overwrites the earlier request id.
     */
    public void putTargetId2RequestIdMap(String toUser, String requestId) {
        if (TextUtils.isEmpty(toUser)) {
            toUser = "templateId";
        }
        targetId2RequestIdMap.put(toUser, requestId);
    }

    public String getTargetId2RequestIdMap(String toUser) {
        if (TextUtils.isEmpty(toUser)) {
            toUser = "templateId";
        }
        // Returns null when no request id was stored for that target.
        return targetId2RequestIdMap.get(toUser);

    }

    public List<WaiterInfo> waiterList = new ArrayList<>();

    /**
     * 根据conversationId获取templateId
     */
    public String getTemplateIdByConverId(String converid) {
        // A null or empty id yields "" instead of reaching substring.
        if (TextUtils.isEmpty(converid)) {
            return "";
        }
        // Keeps everything before the last underscore, so "t1_abc_9" gives "t1_abc". The id must
        // contain an underscore, because lastIndexOf returns -1 otherwise and substring(0, -1)
        // throws.
        return converid.substring(0, converid.lastIndexOf("_"));
    }

    /**
     * 根据conversationId获取或者新建Conversation
     *
     * @param converid
     * @return
     */
    public ConversationInfo getConversationInfo(final String converid) {
        // On the first request for an id, creates and stores an empty ConversationInfo, so callers
        // never receive null and later calls share that instance. converid must be non-null,
        // because ConcurrentHashMap rejects null keys.
        ConversationInfo conver = conversationInfoMap.get(converid);
        if (conver == null) {
            conver = new ConversationInfo();
            conversationInfoMap.put(converid, conver);
        }
        return conver;
    }

    /**
     * Stores the id and time of the newest unread message; both are overwritten on every call.
     */
    public void setUnReadNewMsg(String msgId, Long msgTime) {
        newMsgId = msgId;
        newMsgTime = msgTime;
    }

    /**
     * volatile so that a change made on one thread is seen by readers on other threads.
     */
    public volatile boolean isQueuing = false;   //当前用户是否在排队取消的  正在排队即true

    public String conversationIsExistByTemplateId(String templateId) {
        if (conversationInfoMap != null) {
            Set<Map.Entry<String, ConversationInfo>> entries = conversationInfoMap.entrySet();
            // Matches by substring, not equality, and returns the first hit in the map's
            // unspecified iteration order. With keys "t1_5" and "t12_7", a search for "t1" can
            // return either key.
            for (Map.Entry<String, ConversationInfo> entry : entries) {
                String key = entry.getKey();
                //key就是conversationId
                if (key.contains(templateId)) {
                    return key;
                }
            }
        }
        // An empty string means no conversation matched.
        return "";
    }
}
