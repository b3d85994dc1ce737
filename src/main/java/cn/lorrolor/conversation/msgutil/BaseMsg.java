/*
 * Builds the JSON request strings the SDK sends for chat, queue, history, evaluation, cooperation
 * and audio/video tasks, plus a flat record for local message storage. Callers set the public
 * fields on one instance and then call a builder, which reads those fields together with the
 * shared GlobalUtil and SDKCoreManager state. Every wire message is an object with a "head" from
 * getHeader and a request-specific "body"; getMsg4DB alone returns a flat object. Each builder
 * catches any exception and returns an empty string, and several also return "" up front when no
 * GlobalUtil is available.
 */
package cn.lorrolor.conversation.msgutil;

import android.text.TextUtils;

import cn.lorrolor.conversation.send.NConversationAssociate;
import cn.lorrolor.manager.SDKCoreManager;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 封装一个消息实体
 */

public class BaseMsg {
    public int m = 0;
    /**
     * Sent as "v" in every header; requestChatMsg also writes its own literal sdk version into the
     * request body.
     */
    public String v = "V3.1.4";
    //用户请求，用户的多种状态
    // 1 在线
    // 2 离线
    // 3 退出 用于pc端直接退出
    // 4 忙线
    // 5 屏蔽
    public int chatstatus = 1;
    //用户自己在线状态
    // 1 在线
    // 2 离线
    public int status_user = 1;
    //标识一条消息是否是超级消息
    public int superMsgType = -1;

    //用户或者客服 的id  用作路由
    public String target = GlobalUtilFactory.siteId;
    //外部消息（暂不用）
    public String exterinfo = "";
    //请求id
    public String requestid = ""+(int)(Math.random()*100000) + System.currentTimeMillis();
    /**
     * Not read by createMsg4Send, which always sends sys as 0.
     */
    public int sys = -1;
    public int joinConversationType = 0; //是否允许加入会话：1.允许  0.不允许
    public String converid = "";//会话id==>conversationId
    /**
     * Assigned once when the instance is built, so each new instance gets a distinct, increasing
     * id, while every message built from the same instance carries the same id.
     */
    public String messageid = MsgUtils.getMsgId();//消息id
    public int msgtype = 11;//消息类型
    public String message = "";
    public String touser = "";
    public String templateId;
    /**
     * Local construction time in milliseconds, not the server-corrected MsgUtils.getMsgTime.
     */
    public long createat = System.currentTimeMillis();
    public int status_msg = 0;//0已读，用户多设备已读
    public String targetid;
    public String targetname;//名称
    public String url = "";
    public String sourceurl = "";
    public String size = "";
    public int duration = 0;
    public int operation; // 1 接受   2 拒绝   3 挂断  4   5
    public int headto = 0;
    public int operation_cooperate; //1.同意  2.拒绝
    public int type_associate = 0;//666消息的 1 创建消息 2 接受消息  3 拒绝消息  4 转接消息

    public long time;
    public int tasktype;//视频通话类型（音视频），对应界面展示有区别
    public String taskid = "";//与AN挂钩的任务id
    public int cooptype = 1;

    /**
     * Serialized by ntCooperate as targetid/type pairs; when null, an empty array is sent.
     */
    public NConversationAssociate.NCooperateTargets[] targets_cooperate;

    public String description = "";

    public String vistorname = "";

    private String level;
    private String levelname;
    /**
     * Read from the conversation manager's goodsId when the instance is built. goodsId must
     * therefore be set before construction for it to appear in startpage, and construction needs
     * SDKCoreManager's conversation manager to be available.
     */
    private String prid = SDKCoreManager.getInstance().getConversationManager().goodsId;

    //回调id
    public String callbackid = "ntsdk";

    /*聊天记录的页面*/
    public int page = 0;
    /**
     * Page size that getHistoryMsg pairs with page; a value of 0 keeps both page and rp out of the
     * history request.
     */
    public int rp = 0;

    /**
     * 创建一条消息体
     *
     * @return 返回消息体字符串
     */
    public String createMsg4Send() {
        String msg ;
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();
            JSONObject fromuser = new JSONObject();

            msgHead.put("head", getHeader());
            // An unset converid falls back to the session-wide id in GlobalUtil. If no GlobalUtil
            // exists, the resulting exception is caught and the method returns "".
            if (TextUtils.isEmpty(converid)) {
                msgBody.put("converid", GlobalUtilFactory.getGlobalUtil().converId);
            } else {
                msgBody.put("converid", converid);
            }
            msgBody.put("messageid", messageid);
            msgBody.put("message", message);
            msgBody.put("msgtype", msgtype);
            // Always 0 here, whatever the sys field holds.
            msgBody.put("sys", 0);
            msgBody.put("createat", createat);
            msgBody.put("status", status_msg);
            msgBody.put("url", url);
            msgBody.put("sourceurl", sourceurl);
            msgBody.put("size", size);

            msgBody.put("duration", duration);
            // The sender comes from SDKCoreManager, not from any field of this object.
            fromuser.put("userid", SDKCoreManager.getInstance().getNtid());//发起用户
            fromuser.put("status", status_user);
            fromuser.put("type", GlobalUtilFactory.getGlobalUtil().clientType);

            msgBody.put("fromuser", fromuser);
            msgHead.put("body", msgBody);
            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }
        return msg;
    }

    /**
     * （一）用户发起服务请求
     */
    public String requestChatMsg() {
        String msg ;
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();
            msgHead.put("head", getHeader());
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if (globalUtil == null) {
                return "";
            }

            // Client type 2 sends a full service request (type 1) with user info, start page,
            // request id and device details. Type 1 sends a short request (type 2) with user,
            // conversation and template ids. Any other type sends the head with an empty body.
            if (globalUtil.clientType == 2) {

                msgBody.put("type", 1);

                // The local extinfo ends up under the body's "exterinfo" key and carries the sdk
                // version, imei and device type. The local exterinfo ends up under fromuser's
                // "userinfo" key.
                JSONObject extinfo = new JSONObject();
                JSONObject fromuser = new JSONObject();
                JSONObject exterinfo = new JSONObject();
                JSONObject startpage = new JSONObject();

                exterinfo.put("username", SDKCoreManager.getInstance().getUserName());//发起用户昵称
                exterinfo.put("loginid", SDKCoreManager.getInstance().getUserId());//登录客户的id
                fromuser.put("userinfo", exterinfo);//用户信息

                startpage.put("url", globalUtil.startPageUrl);
                startpage.put("pagetitle", globalUtil.startPageTitle);
                startpage.put("level", level);
                startpage.put("levelname", levelname);
                startpage.put("prid", prid);
                fromuser.put("startpage", startpage);//起始页

                msgBody.put("requestid", requestid);//请求id
                msgBody.put("sid", GlobalUtilFactory.getGlobalUtil().getTrail_sid());//路人会话sid
                fromuser.put("userid", SDKCoreManager.getInstance().getNtid());//发起用户
                fromuser.put("chatstatus", chatstatus);//记得这个字段控制用户离线状态
                fromuser.put("type", globalUtil.clientType);//客户端类型
                msgBody.put("fromuser", fromuser);
                // A direct target user takes precedence: with both set, only userid is sent; with
                // neither set, the body names no target.
                if (!TextUtils.isEmpty(globalUtil.toUser)) {
                    msgBody.put("userid", globalUtil.toUser);//目标用户id
                } else if (!TextUtils.isEmpty(globalUtil.templateId)) {
                    msgBody.put("templateid", globalUtil.templateId);
                }
                // Records this requestid under the template id (or under "templateId" when that is
                // empty) in the conversation manager. The inner try keeps a failure there from
                // discarding the request string.
                try {
                    SDKCoreManager.getInstance().getConversationManager().putTargetId2RequestIdMap(globalUtil.templateId, requestid);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                extinfo.put("sdk", "V3.1.4");//版本
                extinfo.put("imei", globalUtil.getImei());//客户终端的标识
                extinfo.put("devicetype", "android");//操作系统类型
                msgBody.put("exterinfo", extinfo);
                msgBody.put("encryption", GlobalUtilFactory.encryption);
            } else if (globalUtil.clientType == 1) {

                msgBody.put("type", 2);
                msgBody.put("userid", globalUtil.toUser);
                msgBody.put("converid", globalUtil.converId);
                msgBody.put("templateid", globalUtil.templateId);

            }
            msgHead.put("body", msgBody);
            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }
        return msg;
    }

    /**
     * The body carries only status_user (1 online, 2 offline, per the field's comment).
     */
    public String changeUserStatus() {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            msgBody.put("status", status_user);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    /**
     * 操作当前会话，body中携带当前会话id
     */
    public String operatorConversation() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();

            msgHead.put("head", getHeader());
            // Uses the session-wide converId from GlobalUtil and ignores this object's converid
            // field.
            msgBody.put("converid", globalUtil.converId);
            msgHead.put("body", msgBody);
            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }
        return msg;
    }

    /**
     * @return 返回真确的json字符串
     * @Description 加入会话
     */
    public String joinConversation() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();

            msgHead.put("head", getHeader());
            msgBody.put("converid", globalUtil.converId);
            // Per its field comment, 1 allows and 0 refuses; it defaults to 0, so a caller must
            // set it to send an allow.
            msgBody.put("type", joinConversationType);
            msgHead.put("body", msgBody);
            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }
        return msg;
    }

    /**
     * 进入会话
     */
    public String enterConversation() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();
            JSONObject fromuser = new JSONObject();

            JSONObject header = getHeader();
            // Sends the session converId and client type, plus the user's chatstatus and the same
            // start-page fields that requestChatMsg sends for client type 2.
            msgBody.put("converid", globalUtil.converId);
            msgBody.put("usertype", globalUtil.clientType);

            fromuser.put("userid", SDKCoreManager.getInstance().getNtid());
            fromuser.put("chatstatus", chatstatus);//记得这个字段控制用户离线状态

            fromuser.put("type", globalUtil.clientType);
            JSONObject userinfo = new JSONObject();
            userinfo.put("username", SDKCoreManager.getInstance().getUserName());
            fromuser.put("userinfo", userinfo);

            JSONObject startpage = new JSONObject();
            startpage.put("url", globalUtil.startPageUrl);
            startpage.put("pagetitle", globalUtil.startPageTitle);
            startpage.put("level", level);
            startpage.put("levelname", levelname);
            startpage.put("prid", prid);

            fromuser.put("startpage", startpage);
            msgBody.put("fromuser", fromuser);

            msgHead.put("head", header);
            msgHead.put("body", msgBody);

            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }

        return msg;

    }

    /**
     * 退出或离开会话
     */
    public String exitORleaveConversation() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();

            msgHead.put("head", getHeader());
            // Unlike operatorConversation, this sends this object's converid field, so the caller
            // must set it; the default "" is sent as is. GlobalUtil is checked above but not read.
            msgBody.put("converid", converid);
            msgHead.put("body", msgBody);

            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }

        return msg;

    }

    /**
     * 退出排队
     */
    public String exitQueue() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();

            msgHead.put("head", getHeader());
            // The queue is identified by the session template id from GlobalUtil; headto is this
            // object's field and defaults to 0.
            msgBody.put("templateid", globalUtil.templateId);
            msgBody.put("headto", headto);
            msgHead.put("body", msgBody);
            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }

        return msg;

    }

    /**
     * target holds the site id captured at construction unless a caller overwrites it.
     */
    public String getuserConversation() {
        String msg;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            msgBody.put("target", target);//用户或者客服 的id  用作路由
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    public String predictMsg() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        try {
            JSONObject msgHead = new JSONObject();
            JSONObject msgBody = new JSONObject();
            JSONObject fromuser = new JSONObject();
            JSONObject header = getHeader();
            fromuser.put("userid", SDKCoreManager.getInstance().getNtid());
            fromuser.put("status", status_user);
            fromuser.put("type", globalUtil.clientType);
            msgBody.put("fromuser", fromuser);
            msgBody.put("converid", globalUtil.converId);
            // message is the text the caller placed in this object; it goes out with the session
            // converId from GlobalUtil.
            msgBody.put("message", message);
            msgHead.put("head", header);
            msgHead.put("body", msgBody);
            msg = msgHead.toString();
        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }

        return msg;

    }

    /**
     * @param
     * @return
     * @Description 存历史消息
     */
    public String getMsg4DB() {
        String msg = "";
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        // Messages with superMsgType 0 are not stored; the default of -1 passes this check.
        if (superMsgType == 0) {
            return "";
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msgType", msgtype);
            jsonObject.put("msgContent", message);

            jsonObject.put("userId", SDKCoreManager.getInstance().getNtid());
            // Client type 1 records the touser field as the receiver; every other type records the
            // templateId field.
            if (globalUtil.clientType == 1) {
                jsonObject.put("toUsers", touser);//收消息的人
            } else {
                jsonObject.put("toUsers", templateId);//接待组id
            }
            jsonObject.put("converId", converid);//会话id
            jsonObject.put("msgTime", createat);//消息创建时间
            jsonObject.put("msgId", messageid);//消息唯一性标示

            jsonObject.put("fromUser", SDKCoreManager.getInstance().getNtid());
            // superMsgType and msgStatus are written as strings, with msgStatus always "1", while
            // msgType and msgTime stay numeric.
            jsonObject.put("superMsgType", "" + superMsgType);
            jsonObject.put("msgStatus", String.valueOf(1));
            jsonObject.put("waiterId", SDKCoreManager.getInstance().getConversationManager().waiterId);

            NLogger.t("存消息").json(jsonObject.toString());

            msg = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
            msg = "";
        }

        return msg;

    }

    public String getHistoryMsg() {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            JSONObject msgHead = getHeader();

            // page is sent only together with a nonzero rp. page 2 and rp 20 give
            // {"page":2,"rp":20}; page 0 and rp 20 give {"rp":20}; rp 0 gives an empty body
            // whatever page holds.
            if (page != 0 && rp != 0) {
                msgBody.put("page", page);
                msgBody.put("rp", rp);
            }
            if (page == 0 && rp != 0) {
                msgBody.put("rp", rp);
            }
            json.put("head", msgHead);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }


    /**
     * @return 返回一个拼接好的head
     */
    private JSONObject getHeader() throws JSONException {
        // The user id and token are read from SDKCoreManager on every call, so each message
        // carries the current values. A JSONException propagates to the calling builder, whose
        // catch turns it into an empty result.
        JSONObject headJson = new JSONObject();
        headJson.put("m", m);
        headJson.put("u", SDKCoreManager.getInstance().getNtid());
        headJson.put("t", SDKCoreManager.getInstance().getToken());
        headJson.put("e", GlobalUtilFactory.siteId);
        headJson.put("v", v);

        return headJson;
    }

    public String ntEvaluation(JSONObject evalbody) {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject head = getHeader();
            json.put("head", head);
            // The caller supplies the complete evaluation body, which is sent unchanged under the
            // head.
            json.put("body", evalbody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    public String ntCooperate() {
        String msg = "";
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            JSONArray targetsArray = new JSONArray();
            json.put("head", getHeader());

            msgBody.put("converid", converid);
            msgBody.put("taskid", taskid);
            msgBody.put("vistorname", vistorname);
            msgBody.put("cooptype", cooptype);
            msgBody.put("description", description);

            // An empty targets array is still sent when targets_cooperate is null. Unlike most
            // builders, a failure here returns "" without printing a stack trace.
            if (targets_cooperate != null) {
                for (NConversationAssociate.NCooperateTargets target : targets_cooperate) {
                    JSONObject targets = new JSONObject();
                    targets.put("targetid", target.targetid);
                    targets.put("type", target.type);
                    targetsArray.put(targets);
                }
            }
            msgBody.put("targets", targetsArray);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            msg = "";
        }
        return msg;

    }

    public String ntCooperateResult() {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            msgBody.put("converid", converid);
            msgBody.put("cooptype", cooptype);
            msgBody.put("taskid", taskid);
            // The body's operation key takes operation_cooperate (1 agree, 2 refuse), not the
            // operation field that callBackStreamMedia sends.
            msgBody.put("operation", operation_cooperate);
            msgBody.put("description", description);

            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    /**
     * @param size 每页条数（rp）
     * @param page 页码
     * @return 获取待处理会话的请求体
     */
    public String ntGetPengdingConversation(int size, int page) {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            // size goes out as rp, and both rp and page are always sent, unlike getHistoryMsg
            // which drops zero values.
            msgBody.put("rp", size);
            msgBody.put("page", page);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    //机器人开关
    public String ntRobotSwitch(JSONObject robotSwitchBody) {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            json.put("head", getHeader());
            // Same wrapping as ntEvaluation: the caller's body is sent unchanged.
            json.put("body", robotSwitchBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    public String leaveStreamMedia() {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            msgBody.put("converid", converid);
            msgBody.put("taskid", taskid);
            msgBody.put("description", description);
            // time is this object's field and is sent as 0 unless the caller sets it.
            msgBody.put("time", time);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    public String callBackStreamMedia() {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            msgBody.put("converid", converid);
            msgBody.put("taskid", taskid);
            // Sends this object's operation field (1 accept, 2 reject, 3 hang up, per its
            // comment).
            msgBody.put("operation", operation);
            msgBody.put("description", description);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }

    public String streamMedia() {
        String msg ;
        try {
            JSONObject json = new JSONObject();
            JSONObject msgBody = new JSONObject();
            json.put("head", getHeader());
            msgBody.put("converid", converid);
            msgBody.put("taskid", taskid);
            // The three stream-media builders share converid, taskid and description and differ
            // only in the fourth field; here it is tasktype.
            msgBody.put("tasktype", tasktype);
            msgBody.put("description", description);
            json.put("body", msgBody);
            msg = (json.toString());
        } catch (Exception e) {
            e.printStackTrace();
            msg = ("");
        }
        return msg;

    }
}
