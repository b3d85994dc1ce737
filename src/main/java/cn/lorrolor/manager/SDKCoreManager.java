/*
 * Acts as the single bridge between the app or UI layer and the IM connection. User actions such
 * as sending, leaving, joining, video, evaluation and trails become BaseMsg objects, which send2IM
 * wraps into NIMMessage and publishes through NIMManager. Incoming JSON is routed by its "m" code
 * to the NConverCoreListener and the NWaiterListener. Two flags gate most sends:
 * imConnectionAvailable, which tracks onImStatus, and isConversationAvailable, which tracks
 * conversation, member and user notices. Messages sent while either flag is false wait in
 * sendingMsgList until recieveConversationInfo flushes them. Login work runs on the NtThreadPools
 * worker, stores the account in the config DB under the site id and creates the per-user message
 * DB, while a GlobalTimer runnable ends conversations that have been idle too long.
 */
package cn.lorrolor.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import cn.lorrolor.account.XNAccountManager;
import cn.lorrolor.conversation.NConversationManager;
import cn.lorrolor.conversation.cManager.ConversationInfo;
import cn.lorrolor.conversation.msgutil.BaseMsg;
import cn.lorrolor.conversation.msgutil.MsgUtils;
import cn.lorrolor.conversation.msgutil.NMsgCode;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationInformation;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationList;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationMemberInfo;
import cn.lorrolor.conversation.receive.RemoteNotifyConversationTerminated;
import cn.lorrolor.conversation.receive.RemoteNotifyCooperate;
import cn.lorrolor.conversation.receive.RemoteNotifyCooperateResult;
import cn.lorrolor.conversation.receive.RemoteNotifyGetGroupListResult;
import cn.lorrolor.conversation.receive.RemoteNotifyGetGroupUsersResult;
import cn.lorrolor.conversation.receive.RemoteNotifyInviteConversationEvaluation;
import cn.lorrolor.conversation.receive.RemoteNotifyOnPredictMessage;
import cn.lorrolor.conversation.receive.RemoteNotifyPendingConversation;
import cn.lorrolor.conversation.receive.RemoteNotifyQueueInformation;
import cn.lorrolor.conversation.receive.RemoteNotifyRobotSwitchArtiFail;
import cn.lorrolor.conversation.receive.RemoteNotifySendMessage;
import cn.lorrolor.conversation.receive.RemoteNotifySystemMessage;
import cn.lorrolor.conversation.receive.RemoteNotifyUserHistoryConversations;
import cn.lorrolor.conversation.receive.RemoteNotifyUserInformation;
import cn.lorrolor.conversation.receive.RemoteReceiveSendMessage;
import cn.lorrolor.conversation.restful.NRestfulManager;
import cn.lorrolor.conversation.restful.templateid.TemplateIdInfo;
import cn.lorrolor.conversation.send.NConversationAssociate;
import cn.lorrolor.conversation.send.NConversationAssociateSendResult;
import cn.lorrolor.conversation.send.RemoteCallBackStreamMedia;
import cn.lorrolor.conversation.send.RemoteChangeUserStatus;
import cn.lorrolor.conversation.send.RemoteEnterConversation;
import cn.lorrolor.conversation.send.RemoteEvaluationConversion;
import cn.lorrolor.conversation.send.RemoteExitConversation;
import cn.lorrolor.conversation.send.RemoteExitQueue;
import cn.lorrolor.conversation.send.RemoteGetPendingConversation;
import cn.lorrolor.conversation.send.RemoteGetUser;
import cn.lorrolor.conversation.send.RemoteGetUserConversation;
import cn.lorrolor.conversation.send.RemoteGetUserHistoryConversions;
import cn.lorrolor.conversation.send.RemoteInviteEvaluationConverstion;
import cn.lorrolor.conversation.send.RemoteJoinConversation;
import cn.lorrolor.conversation.send.RemoteLeaveConversation;
import cn.lorrolor.conversation.send.RemoteLeaveStreamMedia;
import cn.lorrolor.conversation.send.RemoteOnPredictMessage;
import cn.lorrolor.conversation.send.RemoteRequestChat;
import cn.lorrolor.conversation.send.RemoteRobotSwitchArtificial;
import cn.lorrolor.conversation.send.RemoteSendMessage;
import cn.lorrolor.conversation.send.RemoteStreamMedia;
import cn.lorrolor.conversation.send.RemoteSummaryConversation;
import cn.lorrolor.dbcenter.NDbManger;
import cn.lorrolor.dbcenter.configdb.NtConfigDbHelper;
import cn.lorrolor.filecenter.NtUploadFileManager;
import cn.lorrolor.goods.GoodsInfoManager;
import cn.lorrolor.http.NtThreadPools;
import cn.lorrolor.imcloud.NIMManager;
import cn.lorrolor.imfsm.NBusinessConditionQuerier;
import cn.lorrolor.imfsm.NImLifecycleManager;
import cn.lorrolor.imfsm.NImLifecycleStatus;
import cn.lorrolor.manager.inf.outer.LorrolorCoreCallback;
import cn.lorrolor.manager.inf.outer.LorrolorGetTemplateIdsCallbak;
import cn.lorrolor.manager.io.NANRErrorListener;
import cn.lorrolor.manager.io.NConverCoreListener;
import cn.lorrolor.manager.io.NWaiterListener;
import cn.lorrolor.manager.io.OnImStatusChangeListener;
import cn.lorrolor.manager.io.OnNSDKListener;
import cn.lorrolor.manager.io.OnSendMsgStatusCallback;
import cn.lorrolor.network.imInf.utils.GlobalTimer;
import cn.lorrolor.network.imInf.utils.NLogger.NLogger;
import cn.lorrolor.network.message.NIMMessage;
import cn.lorrolor.push.IPushManager;
import cn.lorrolor.push.PushManagerFactory;
import cn.lorrolor.servercenter.NServersManager;
import cn.lorrolor.settings.SettingsManager;
import cn.lorrolor.settings.WaiterSettingManager;
import cn.lorrolor.trailcollector.TrailCollector;
import cn.lorrolor.trailcollector.TrailManager;
import cn.lorrolor.trailcollector.TrailType;
import cn.lorrolor.utils.ANRService;
import cn.lorrolor.utils.LifecycleHandler;
import cn.lorrolor.utils.NetworkNotifier;
import cn.lorrolor.utils.base.GlobalConfig;
import cn.lorrolor.utils.base.GlobalUtil;
import cn.lorrolor.utils.base.GlobalUtilFactory;
import cn.lorrolor.videochat.VideoChatProxy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the status, SDK and send-receipt listener interfaces, so NImLifecycleManager and
 * other parts of the SDK call back into this one object. Most state lives in instance fields that
 * are read and written from the caller's thread, the NtThreadPools worker and GlobalTimer
 * runnables.
 */
public class SDKCoreManager implements OnImStatusChangeListener, OnNSDKListener, OnSendMsgStatusCallback {
    /**
     * Lazily created by getInstance and set back to null by destroyNSDK, so the next getInstance
     * builds a new instance that registers itself again.
     */
    private static SDKCoreManager manager = null;
    /**
     * The UI callback target. setNSDKCoreListener ignores null, so removeListener is the only way
     * to clear it. Every use below checks it for null first, and receiveMessage skips all parsing
     * when it is unset.
     */
    private NConverCoreListener callbackListener = null;

    /**
     * 存放待发送消息 : 如果因为imconnect不可用, 这里保存用户发送的消息
     */
    private List<BaseMsg> sendingMsgList = new ArrayList<>();


    /**
     * Becomes true when onImStatus reports a connection and false on disconnect or when the logout
     * worker runs. sendMsg, leave, join, enter, video and prediction calls check it before they
     * send anything.
     */
    private boolean imConnectionAvailable = false;
    /**
     * Becomes true only in recieveConversationInfo (when the chat window is open) or from member
     * or user notices carrying status 1. Exit, leaving the current conversation, a terminate
     * notice, IM loss, login, login4app, logout and disableConversation set it back to false.
     */
    private boolean isConversationAvailable = false;

    /**
     * Non-null while a timeout check is scheduled. checkCoversationTimeout creates and schedules
     * it only when it is null, and ConverRunnable resets it to null when it unschedules itself, so
     * at most one check is queued at a time.
     */
    private ConverRunnable cRun;
    /**
     * Evaluates to 120000 ms. checkProgressActives compares bgCount * 2000 against it. bgCount
     * grows while bgCount * 2000 <= 120000, which takes it to 61, and the next background tick
     * sees 122000 > 120000 and disconnects.
     */
    private static final int activeTimeout = 2 * 1000 * 60; // 后台2分钟活跃时间
    /**
     * A single reused instance. predicMsg overwrites its text before scheduling it, so the text
     * present when the timer fires is what gets sent.
     */
    private PredictRunnable predictRun = new PredictRunnable();

    /**
     * handleANR calls this listener directly, so setNANRErrorListener must be called before
     * handleANR.
     */
    private NANRErrorListener anr = null;

    /**
     * Evaluates to 600000 ms. ConverRunnable leaves any conversation whose last message time is
     * older than this.
     */
    private int conversationTimeout = 10 * 1000 * 60; // 10 分钟会话时间

    /**
     * Set by sendMsg when the IM link was lost. The next connected onImStatus clears it and calls
     * requestChat, so the send that found no connection leads to a chat request once the link
     * returns.
     */
    private boolean isRequestchat = false;


    /**
     * Holds the most recent string passed to recieveConversationInfo.
     */
    private String lastConversationInfo;
    /**
     * Static, so the throttle in isAutoLoginTooFrequently keeps its timestamp across destroyNSDK
     * and the creation of a new instance.
     */
    private static long sLastAutoLoginTimeMillis;

    /**
     * Maps each site id to one NConversationManager, filled lazily by getConversationManager. It
     * is a ConcurrentHashMap because it is reached from the worker pool and from timer runnables.
     */
    private Map<String, NConversationManager> nConversationManagerMap = new ConcurrentHashMap<>();


    /**
     * Records a transfer-to-human request that could not be sent because no conversation was
     * usable. recieveConversationInfo sends the request once and then clears the flag.
     */
    private boolean isRobotSwitchArtificial = false;

    private long lastSendLeaveConversation = 0;


    /**
     * Registering with NImLifecycleManager is what makes onImStatus reach this object. Any code
     * that creates an instance relies on this registration.
     */
    private SDKCoreManager() {

        NImLifecycleManager.registerListener(this);
    }

    /**
     * 更新服务器时间
     */
    public void updateTime() {
        // Runs getServer on the worker pool so the caller does not wait for it, and discards the
        // returned server map.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                getServer("更新服务器时间");
            }
        });
    }

    @Override
    public void onImStatus(boolean isConnected, int imStatusCode) {
        // Both listeners hear the status before the flags change. A listener that immediately
        // calls isImConnectionAvailable therefore still sees the old value.
        if (callbackListener != null) {
            callbackListener.onIMStatus(isConnected, imStatusCode);
        }
        if (waiterListener != null) {
            waiterListener.onIMConnectStatus(isConnected, imStatusCode);
        }

        NLogger.t("IM连接").i("状态222：" + NImLifecycleStatus.Helper.name(imStatusCode) + ", isRequestChat: " + isRequestchat);
        // On connect, a pending isRequestchat triggers one chat request. On disconnect, the
        // conversation is also marked unusable, so later sends are queued until new conversation
        // info arrives.
        if (isConnected) {
            imConnectionAvailable = true;
            if (isRequestchat) {
                isRequestchat = false;
                requestChat(8);
            }
        } else {
            imConnectionAvailable = false;
            isConversationAvailable = false;
        }
    }

    /**
     * Creates the instance on first use. After destroyNSDK the field is null again, so a fresh
     * instance is built here.
     */
    public static SDKCoreManager getInstance() {
        if (manager == null) {
            manager = new SDKCoreManager();
        }
        return manager;
    }

    /**
     * sendMsg
     */
    public void sendMsg(final int type, final String templateId, final int format, final String msgId, final String toDolphinId, final String fromId) {
        // Returns without doing anything when there is no GlobalUtil. Otherwise the message object
        // is built on the calling thread and the send decision is made on the worker pool.
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // The message is built before the runnable so that its content is captured from the
        // arguments. If it cannot be sent now, this same object is queued.
        final RemoteSendMessage sendMsg = new RemoteSendMessage(toDolphinId, type, templateId, format, msgId);
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                NLogger.t("发送消息").i("IM连接状态: %s; 待客云状态: %s", imConnectionAvailable, isConversationAvailable);
                // 发送消息如果IM不可用,标记需要请求客服并重连IM
                if (!imConnectionAvailable) {// IM 丢失
                    // Marks that a chat must be requested once IM reconnects (see onImStatus) and
                    // posts lifecycle event 1. The message still falls through to the queue below,
                    // because the flags are checked again afterwards.
                    isRequestchat = true;
                    NImLifecycleManager.newEvent(1);
                }
                // 客服模式下,如果IM可用但会话不可用,请求客服
                if (globalUtil.clientType == 2 && imConnectionAvailable && !isConversationAvailable) {
                    NLogger.t("发送消息").i("待客云状态不可用, 准备请求客服");
                    // Customer clients with a live IM link but no conversation ask for one.
                    // requestChat does not set isConversationAvailable, so this message is queued
                    // by the else branch below.
                    requestChat(1);
                }

                // Sends only when both the IM link and the conversation are usable. Otherwise the
                // message goes to sendingMsgList and recieveConversationInfo sends it later.
                if (imConnectionAvailable && isConversationAvailable) {
                    // 访客会话状态变化时重新进入会话
                    int chatStatus = getConversationManager().visitor_chatStatus;
                    // Re-enters the conversation only when the visitor chat status changed to a
                    // value other than 1. For example, with status 2 and a last seen value of 0,
                    // the code enters and stores 2. The next send with status still 2 skips the
                    // enter.
                    if (chatStatus != 1 && lastVistorStatus != chatStatus) {
                        lastVistorStatus = chatStatus;
                        enterConversation(globalUtil.converId);
                    }
                    // 发送消息
                    String msg4Db = sendMsg.getMsg4DB();
                    send2IM(sendMsg, msgId);
                    // The message is stored locally only when the sender id matches the logged-in
                    // ntid, so messages relayed for another sender are sent without being stored.
                    if (!TextUtils.isEmpty(msg4Db) && getNtid().equals(fromId)) {
                        saveMsg2DB(msg4Db);
                    }
                    // For customer clients, stamping the conversation's last message time keeps
                    // ConverRunnable from treating it as idle and makes sure a timeout check is
                    // scheduled.
                    if (globalUtil.clientType == 2 && !TextUtils.isEmpty(globalUtil.converId)) {
                        ConversationInfo conversationInfo = getConversationManager().getConversationInfo(globalUtil.converId);
                        if (conversationInfo != null) {
                            conversationInfo.setLastMsgTime(System.currentTimeMillis());
                            checkCoversationTimeout();
                        }
                    }
                } else {
                    // saveUnsendMsg skips ids that are already queued, so retrying the same msgId
                    // does not create duplicates.
                    saveUnsendMsg(sendMsg);
                }
            }
        });
    }

    /**
     * Stores a message in the local DB without sending it. The conversation id and sender id go
     * into the record, and nothing is stored when getMsg4DB returns an empty string.
     */
    public void saveMsg(int type, String templateId, int format, String converId, String toDolphinId, String fromId) {
        RemoteSendMessage sendMsg = new RemoteSendMessage(toDolphinId, type, templateId, format, converId, fromId);
        String msg4db = sendMsg.getMsg4DB();
        if (!TextUtils.isEmpty(msg4db)) {
            saveMsg2DB(msg4db);
        }
    }

    /**
     * Same as the previous overload, but nothing is stored unless the given ntid equals the
     * logged-in user id from XNAccountManager.
     */
    public void saveMsg(int type, String templateId, int format, String converId, String toDolphinId, String fromId, String ntid) {
        if (getUserId().equals(ntid)) {
            RemoteSendMessage sendMsg = new RemoteSendMessage(toDolphinId, type, templateId, format, converId, fromId);
            String msg4db = sendMsg.getMsg4DB();
            if (!TextUtils.isEmpty(msg4db)) {
                saveMsg2DB(msg4db);
            }
        }
    }

    /**
     * Runs synchronously on the caller's thread and returns whatever string NtUploadFileManager
     * produces for the upload.
     */
    public String uploadFile(String filePath, NtUploadFileManager.FileType type) {
        return NtUploadFileManager.getInstance().upLoadFile(filePath, type);
    }


    /**
     * Returns null when GlobalUtilFactory.siteId is empty. Otherwise it returns the manager for
     * that site and creates it on first request, so changing siteId switches to a separate set of
     * conversation state.
     */
    public NConversationManager getConversationManager() {
        String siteid = GlobalUtilFactory.siteId;
        NConversationManager nConversatioManager = null;
        if (TextUtils.isEmpty(siteid)) {
            nConversatioManager = null;
        } else {
            nConversatioManager = nConversationManagerMap.get(siteid);
            if (nConversatioManager == null) {
                nConversatioManager = new NConversationManager();
                nConversationManagerMap.put(siteid, nConversatioManager);
            }
        }
        return nConversatioManager;
    }

    /**
     * Not gated by the connection flags. send2IM only checks the network, so the status change is
     * published even while isConversationAvailable is false.
     */
    public void changeUserStatus(int status) {
        NLogger.i("用户改变状态 : " + status);
        send2IM(new RemoteChangeUserStatus(status));
    }

    /**
     * Clears the flag before sending, so a second call does nothing until a conversation becomes
     * available again.
     */
    public void exitConversation(String converId) {
        if (isConversationAvailable) {
            isConversationAvailable = false;
            send2IM(new RemoteExitConversation(converId));
        }
    }

    /**
     * The GlobalUtil check only allows the templateId to be logged. headTo is passed unchanged
     * into the exit-queue message.
     */
    public void exitQueue(int headTo) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            NLogger.t("发送消息").i("用户退出排队,templateid: " + globalUtil.templateId + "   headto = " + headTo);
            send2IM(new RemoteExitQueue(headTo));
        }
    }

    /**
     * With a usable conversation and an id, the transfer is sent at once. Otherwise the request is
     * remembered and a chat is requested. recieveConversationInfo later resends it using the
     * global converId and templateId rather than these arguments.
     */
    public void sendRobotSwitchArtificial(String converId, String ntid, String templateId) {
        NLogger.t("发送消息-转人工").i("发送转人工请求converId：%s；访客Id：%s；templateId：%s", converId, ntid, templateId);
        if (isConversationAvailable && !TextUtils.isEmpty(converId)) {
            send2IM(new RemoteRobotSwitchArtificial(converId, ntid, templateId));
        } else {
            this.isRobotSwitchArtificial = true;
            requestChat(2);
        }

    }

    public void leaveConversation(String converId) {
        // Clearing isRequestingChat lets the next requestChat send at once instead of waiting for
        // the 5-second window to expire.
        isRequestingChat = false;
        if (TextUtils.isEmpty(converId)) {
            return;
        }
        // The leave message is sent only while IM is connected, but the local cleanup below runs
        // either way, so the conversation is forgotten locally even when offline.
        if (imConnectionAvailable) {//离开的时候,检測imconnect是否可用可用才發送
            NLogger.t("离开会话").i("离开会话converId: %s", converId);
            send2IM(new RemoteLeaveConversation(converId));
        }
        if (getConversationManager().conversationInfoMap.containsKey(converId)) {
            getConversationManager().conversationInfoMap.remove(converId);
        }
        // Only leaving the current conversation resets the global converId and the availability
        // flag and tells the UI. Leaving other conversations just removes them from the map.
        if (!TextUtils.isEmpty(converId) && converId.equals(GlobalUtilFactory.getGlobalUtil().converId)) {
            GlobalUtilFactory.getGlobalUtil().converId = null;
            isConversationAvailable = false;
            isLeaveConversation = true;
            if (callbackListener != null) {
                callbackListener.onConversationLeaved();
            }
        }
    }

    public void joinConversation(String converId, int jointype) {
        NLogger.t("加入会话").i("加入会话请求的converId: %s；joinType：%s", converId, jointype);
        // Sends only when a conversation is already usable, so joining never turns a missing
        // conversation into a usable one.
        if (imConnectionAvailable && isConversationAvailable) {
            isConversationAvailable = true;
            send2IM(new RemoteJoinConversation(converId, jointype));
        }
    }

    public void enterConversation(String converId) {
        NLogger.t("加入会话").i("加入会话请求的converId: %s", converId);
        // Both flags must be true. recieveConversationInfo calls this after a requested chat
        // arrives, which works only if the chat window had already made the conversation
        // available.
        if (imConnectionAvailable && isConversationAvailable) {
            send2IM(new RemoteEnterConversation(converId));
        }
    }

    /**
     * 发起视频请求
     *
     * @param converId
     * @param operation
     * @param description
     */
    public void remoteStreamMedia(String converId, int operation, String description) {
        if (imConnectionAvailable && isConversationAvailable) {
            // The task id derived from the operation is stored globally, so the later callback and
            // leave calls reuse it for the same video session.
            GlobalUtilFactory.getGlobalUtil().videoTaskId = GlobalUtilFactory.getGlobalUtil().getVideoTaskId(operation);
            send2IM(new RemoteStreamMedia(converId, GlobalUtilFactory.getGlobalUtil().videoTaskId, operation, description));
            NImLifecycleManager.newEvent(9);
        }
    }

    /**
     * 视频回应
     *
     * @param converId
     * @param operation
     * @param description
     */
    public void remoteCallBackStreamMedia(String converId, int operation, String description) {
        // Not gated by the connection flags. An operation value of 2 skips lifecycle event 10, and
        // receiveMessage applies the same rule to incoming stream-media callbacks.
        send2IM(new RemoteCallBackStreamMedia(converId, GlobalUtilFactory.getGlobalUtil().videoTaskId, operation, description));
        if (operation != 2)
            NImLifecycleManager.newEvent(10);
    }

    /**
     * 关闭视频
     *
     * @param converId
     * @param userId
     * @param level
     */
    public void remoteLeaveStreamMedia(String converId, String userId, long level) {
        // Sends the stored video task id with the user and level, then posts lifecycle event 10
        // unconditionally.
        send2IM(new RemoteLeaveStreamMedia(converId, GlobalUtilFactory.getGlobalUtil().videoTaskId, userId, level));
        NImLifecycleManager.newEvent(10);
    }

    public void predicMsg(String prdictMsg) {
        // The text is stored in the shared predictRun and scheduled 3000 ms later. The runnable
        // removes itself after one send, and its message id gets a "pre" suffix.
        if (imConnectionAvailable && isConversationAvailable) {
            predictRun.setMsg(prdictMsg);
            GlobalTimer.getInstance().addRunable(predictRun, 3000);
        }
    }

    /**
     * Publishes a get-user request with a fresh message id. Only the network is checked, not the
     * connection flags.
     */
    public void getUser() {
        send2IM(new RemoteGetUser());
    }


    /**
     * 获取用户当前会话信息
     *
     * @param converId 会话id
     */
    public void getUserConversation(String converId) {
        // Like getUser, this is gated only by send2IM's network check.
        send2IM(new RemoteGetUserConversation(converId));
    }


    /**
     * 获取历史会话
     *
     * @param pageIndex
     * @param pageSize
     * @param status
     */
    public void getUserHistoryConversions(int pageIndex, int pageSize, String status) {
        // The page index, page size and status string are passed straight into the request without
        // validation.
        send2IM(new RemoteGetUserHistoryConversions(pageIndex, pageSize, status));
    }

    /**
     * 获取聊天窗口的相关配置
     *
     * @param appkey
     */
    public void getWaiterWindowFunction(final String appkey) {
        // Runs the settings fetch on the worker pool. Any result is handled inside
        // WaiterSettingManager, not returned here.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                WaiterSettingManager.getInstance().getChatWindowSettings(appkey);
            }
        });
    }


    /**
     * core层中的接收消息的全集
     *
     * @param msg
     */
    public void receiveMessage(String msg) {
        NLogger.t("接收消息core层").json(msg);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // Waiter clients (clientType 1) receive the raw JSON before any parsing, whether or not a
        // UI callback is set.
        if (globalUtil.clientType == 1 && waiterListener != null) {
            waiterListener.onReceiveMsg(msg);
        }
        // All parsing and all flag updates below happen only when a UI callback exists. Without
        // one, even a terminate notice leaves isConversationAvailable unchanged.
        if (callbackListener != null) {
            try {
                JSONObject jsonObject = new JSONObject(msg);
                // The top-level "m" selects the branch. A missing "m" reads as -1, matches no
                // known code and falls to the final else branch, which looks inside "head".
                int m = jsonObject.optInt("m", -1);
                if (m == NMsgCode.remoteNotifySendMessage) {//消息
                    RemoteNotifySendMessage remoteNotifySendMessage = new RemoteNotifySendMessage(jsonObject, false);
                    String message = remoteNotifySendMessage.parseSendMessageJson();
                    if (!TextUtils.isEmpty(message)) {
                        if (callbackListener != null) {
                            callbackListener.onReceiveMsg(message);
                        }
                        // Messages with sys values 1, 2 or 5 reach the UI but are neither stored
                        // nor used to restart the timeout check. All other sys values are stored
                        // and schedule the check.
                        if (remoteNotifySendMessage.sys != 1 && remoteNotifySendMessage.sys != 2 && remoteNotifySendMessage.sys != 5) {
                            if (NDbManger.getInstance().getNDBHelper() != null) {
                                NDbManger.getInstance().getNDBHelper().saveMsg(message);
                            }
                            checkCoversationTimeout();
                        }
                    }
                } else if (m == NMsgCode.remoteNotifyConversationInformation) {//会话信息
                    // Clearing isRequestingChat here ends the 5-second request lock as soon as the
                    // server answers, before recieveConversationInfo flushes queued messages.
                    NBusinessConditionQuerier.updateChatStatus(true);
                    RemoteNotifyConversationInformation remoteNotifyConversationInformation = new RemoteNotifyConversationInformation(jsonObject);
                    String converInfo = remoteNotifyConversationInformation.parseConversationInformationJson();
                    isRequestingChat = false;
                    recieveConversationInfo(converInfo);
                } else if (m == NMsgCode.remoteNotifyConversationList) {//会话列表
                    RemoteNotifyConversationList remoteNotifyConversationList = new RemoteNotifyConversationList(jsonObject);
                    String msg1 = remoteNotifyConversationList.parseConversationListJson();
                    if (callbackListener != null) {
                        callbackListener.onConversationList(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyConversationMemberInfo) {//会话成员信息
                    RemoteNotifyConversationMemberInfo remoteNotifyConversationMemberInfo = new RemoteNotifyConversationMemberInfo(jsonObject);
                    String msg1 = remoteNotifyConversationMemberInfo.parseConversationMemberInfoJson();
                    if (callbackListener != null) {
                        callbackListener.onConversationMemberInfo(msg1);

                        // The parsed string is read again for its body. Only a member notice for
                        // the current converId can change availability.
                        JSONObject body = new JSONObject(msg1).getJSONObject("body");
                        String converId = body.optString("converid", "");
                        String s = GlobalUtilFactory.getGlobalUtil().converId;
                        if (!TextUtils.isEmpty(s) && converId.equals(s)) {
                            JSONObject member = body.getJSONObject("member");
                            int chatstatus = member.optInt("chatstatus");
                            int type = member.optInt("type");
                            // For customer clients, member types 1 and 3 drive availability. A
                            // chatstatus of 1 makes the conversation usable, and any other value,
                            // such as 2, clears the global converId as well.
                            if (GlobalUtilFactory.getGlobalUtil().clientType == 2 && (type == 1 || type == 3)) {
                                isConversationAvailable = (chatstatus == 1);
                                if (!isConversationAvailable) {
                                    GlobalUtilFactory.getGlobalUtil().converId = null;
                                }
                            } else if (GlobalUtilFactory.getGlobalUtil().clientType == 2 && type == 2) {

                            }
                        }
                    }
                } else if (m == NMsgCode.remoteNotifyConversationTerminated) {//用户会话结束状态
                    RemoteNotifyConversationTerminated remoteNotifyConversationTerminated = new RemoteNotifyConversationTerminated(jsonObject);
                    String msg1 = remoteNotifyConversationTerminated.parseConversationTerminatedParse();
                    if (callbackListener != null) {
                        callbackListener.onConversationTerminated(msg1);
                    }
                    // After a terminate notice, the next sendMsg finds no conversation, queues the
                    // message and requests a new chat.
                    isConversationAvailable = false;
                    GlobalUtilFactory.getGlobalUtil().converId = null;
                } else if (m == NMsgCode.remoteNotifyOnPredictMessage) {//返回输入预测
                    RemoteNotifyOnPredictMessage remoteNotifySendMessage = new RemoteNotifyOnPredictMessage(jsonObject);
                    String msg1 = remoteNotifySendMessage.parsePredictMessageJson();
                    if (callbackListener != null) {
                        callbackListener.onPredictMessage(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyQueueInformation) {//返回排队信息
                    RemoteNotifyQueueInformation remoteNotifyQueueInformation = new RemoteNotifyQueueInformation(jsonObject);
                    String msg1 = remoteNotifyQueueInformation.parseQueueInformationJson();
                    if (callbackListener != null) {
                        callbackListener.onQueueInformation(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyUserInformation) {//返回当前用户状态信息
                    RemoteNotifyUserInformation remoteNotifyUserInformation = new RemoteNotifyUserInformation(jsonObject);
                    String msg1 = remoteNotifyUserInformation.parseUserInformationJson();
                    if (callbackListener != null) {
                        callbackListener.onUserInformation(msg1);

                        // The same body check as for member info, applied to user information. A
                        // missing type defaults to 1 and a missing status to -1, so a body without
                        // status marks the conversation unusable for customer clients.
                        JSONObject body = new JSONObject(msg1).getJSONObject("body");
                        int status = body.optInt("status", -1);
                        int type = body.optInt("type", 1);
                        if (globalUtil.clientType == 2 && type == 1) {
                            isConversationAvailable = (status == 1);
                            if (!isConversationAvailable) {
                                GlobalUtilFactory.getGlobalUtil().converId = null;
                            }
                        }
                    }
                } else if (m == NMsgCode.remoteNotifyInviteConversationEvaluation) {//邀请评价
                    RemoteNotifyInviteConversationEvaluation evaluation = new RemoteNotifyInviteConversationEvaluation(jsonObject);
                    String msg1 = evaluation.parseQueueInformationJson();
                    if (callbackListener != null) {
                        callbackListener.onInviteConversationEvaluation(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifySystemMessage) {//系统提示
                    RemoteNotifySystemMessage systemMessage = new RemoteNotifySystemMessage(jsonObject);
                    String msg1 = systemMessage.parseSystemInformationJson();
                    if (callbackListener != null) {
                        callbackListener.onSystemMessage(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyUserHistoryConversations) {//历史会话
                    RemoteNotifyUserHistoryConversations remote = new RemoteNotifyUserHistoryConversations(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onUserHistoryConversations(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyGetGroupListResult) {//分组列表
                    RemoteNotifyGetGroupListResult remote = new RemoteNotifyGetGroupListResult(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onGetGroupListResult(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyGetGroupUsersResult) {//分组成员
                    RemoteNotifyGetGroupUsersResult remote = new RemoteNotifyGetGroupUsersResult(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onGetGroupUsersResult(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyCooperate) {//协同请求
                    RemoteNotifyCooperate remote = new RemoteNotifyCooperate(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onConversationCooperate(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyCooperateResult) {//协同结果
                    RemoteNotifyCooperateResult remote = new RemoteNotifyCooperateResult(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onConversationCooperateResult(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyPendingConversation) {//待处理会话
                    RemoteNotifyPendingConversation remote = new RemoteNotifyPendingConversation(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onConversationCooperateResult(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyRobotSwitchArtiFail) {//由机器转接人工
                    RemoteNotifyRobotSwitchArtiFail remote = new RemoteNotifyRobotSwitchArtiFail(jsonObject);
                    String msg1 = remote.parseJson();
                    if (callbackListener != null) {
                        callbackListener.onRobotSwitchResult(msg1);
                    }
                } else if (m == NMsgCode.remoteNotifyStreamMedia) {//开启远程视频
                    // getJSONObject throws when "body" is missing. The outer catch then drops the
                    // notice before any state changes.
                    JSONObject body = jsonObject.getJSONObject("body");

                    String description = body.optString("description");
                    int tasktype = body.optInt("tasktype");
                    // Storing the server's task id lets remoteCallBackStreamMedia answer with the
                    // same id.
                    GlobalUtilFactory.getGlobalUtil().videoTaskId = body.optString("taskid");
                    NImLifecycleManager.newEvent(9);
                    if (callbackListener != null) {
                        callbackListener.onNotifyChatVideo(tasktype, description);
                    }
                } else if (m == NMsgCode.remoteNotifyCallBackStreamMedia) {//接受客户端是否接受开启视频请求
                    JSONObject body = jsonObject.getJSONObject("body");

                    String description = body.optString("description");
                    GlobalUtilFactory.getGlobalUtil().videoTaskId = body.optString("taskid");
                    int operation = body.optInt("operation");
                    // Mirrors remoteCallBackStreamMedia: operation 2 does not post lifecycle event
                    // 10.
                    if (operation != 2) {
                        NImLifecycleManager.newEvent(10);
                    }
                    if (callbackListener != null) {
                        callbackListener.onChatVideoResult(operation, description);
                    }
                } else if (m == NMsgCode.remoteNotifyLeaveStreamMedia) {//关闭远程视频
                    JSONObject body = jsonObject.getJSONObject("body");
                    String description = body.optString("description");
                    String userid = body.optString("userid");
                    GlobalUtilFactory.getGlobalUtil().videoTaskId = body.optString("taskid");
                    body.optInt("operation");
                    if (callbackListener != null) {
                        callbackListener.onChatVideoLeave(userid, description);
                    }
                } else {//消息
                    // Fallback for payloads whose code sits under "head". Only remoteSendMessage
                    // is handled, and its body is parsed by RemoteReceiveSendMessage before going
                    // to the UI.
                    JSONObject jobject = new JSONObject(msg);
                    if (jobject.has("head")) {
                        JSONObject jsHead = jobject.optJSONObject("head");
                        int code = jsHead.optInt("m");
                        if (code == NMsgCode.remoteSendMessage) {
                            JSONObject jsBody = jobject.optJSONObject("body");
                            RemoteReceiveSendMessage remoteReceiveSendMessage = new RemoteReceiveSendMessage();
                            String string = remoteReceiveSendMessage.parseSendMessageJson(jsBody);
                            if (callbackListener != null) {
                                callbackListener.onReceiveMsg(string);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse error is logged and the rest of the message is skipped. Callbacks
                // already fired for it are not undone.
                e.printStackTrace();
            }
        }
    }

    /**
     * 会话信息
     *
     * @param msg
     */
    public void recieveConversationInfo(String msg) {
        // The order matters. The queue is flushed only while isConversationAvailable is still
        // false, and that flag may become true further down. If the flag is already true on entry,
        // queued messages stay in the list.
        lastConversationInfo = msg;
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (callbackListener != null) {
            callbackListener.onConversationInformation(msg);
        }
        // Customer clients start the idle-conversation check as soon as conversation info arrives.
        if (globalUtil.clientType == 2) {
            checkCoversationTimeout();
        }
        //会话建立后发送保存的消息
        if (sendingMsgList != null && sendingMsgList.size() != 0 && !this.isConversationAvailable) {
            // Queued messages without a conversation id take the current global converId. Each is
            // stored and then published under its own messageid, so receipts match the ids the UI
            // used. For example, two queued messages lead to two stores and two sends, and then
            // the list is cleared.
            for (BaseMsg message : sendingMsgList) {
                if (TextUtils.isEmpty(message.converid)) {
                    message.converid = globalUtil.converId;
                }
                saveMsg2DB(message.getMsg4DB());
                send2IM(message, message.messageid);
            }
            sendingMsgList.clear();
        }
        //如果转人工没有生效,会话断掉后重新发送
        NLogger.i("会话超时断开以后, 如果发送的是转人工,需要重新发送 " + isRobotSwitchArtificial);
        // Resends a transfer request that sendRobotSwitchArtificial deferred, using the current
        // converId and templateId, and clears the flag first so the request is sent only once.
        if (isRobotSwitchArtificial) {
            isRobotSwitchArtificial = false;
            //转人工发送
            send2IM(new RemoteRobotSwitchArtificial(globalUtil.converId, getNtid(), globalUtil.templateId));
        }

        // Only an open chat window marks the conversation usable here. Otherwise sends keep
        // queuing until a member or user notice sets the flag.
        if (getConversationManager().chatWindowOpen) {
            isConversationAvailable = true;
        }
        // Set by requestChat. A chat reply that answers our request triggers one enterConversation
        // with the new converId.
        if (isNeedSend3005) {
            isNeedSend3005 = false;
            enterConversation(globalUtil.converId);
        }

    }

    public void setNSDKCoreListener(NConverCoreListener listener) {
        // A null listener is only logged and the existing listener is kept; removeListener is the
        // way to clear it.
        if (listener != null) {
            NLogger.i("设置UI的callback: %s", listener.getClass().getName());
            callbackListener = listener;
        } else {
            NLogger.i("设置UI的callback为空");
        }
    }

    @Override
    public int init(final Context context, final GlobalConfig builder, LorrolorCoreCallback result) {
        // Returns 203 (and calls failed(203)) when the config is null or GlobalUtilFactory.init
        // rejects it. Otherwise it returns 0 once the worker job is queued. Success or failure of
        // the auto-login arrives later through the callback.
        try {
            int code = 0;
            // App status, the application context, the network listener and settings are set up
            // before the null checks on context and builder.
            GlobalUtilFactory.appStatus = 1;
            GlobalUtilFactory.appContext = context.getApplicationContext();
            NetworkNotifier.add(NImLifecycleManager.NET_LISTENER);//网络监听
            SettingsManager.getInstance().initSettingsInfo();
            if (context == null || (builder == null)) {
                code = 203;
                if (result != null) {
                    result.failed(203);
                }
                return code;
            }

            if (!GlobalUtilFactory.init(builder)) {
                code = 203;
                if (result != null) {
                    result.failed(203);
                }
                return code;
            }//自动登录
            // On the worker pool, the site id and server header are saved to the "sdkParamData"
            // config, and push setup and the customer client type are applied. If an account is
            // stored, the callback is passed to login, which reports success or failure. Otherwise
            // successed is called directly.
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    saveConfig("SITE_ID", builder.siteId, "sdkParamData");
                    saveConfig("SERVER_HEADER", builder.serverHeader, "sdkParamData");
                    IPushManager pushManager = PushManagerFactory.getInstance();
                    if (pushManager != null) {
                        pushManager.queryAppSecret(GlobalUtilFactory.siteId);
                        pushManager.initPush(context);
                    }
                    GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
                    if (globalUtil != null) {
                        globalUtil.clientType = 2;
                        globalUtil.createFileDirs(globalUtil.picdir, globalUtil.picthumbdir, globalUtil.audiodir, globalUtil.filedir, globalUtil.videodir);
                        JSONObject loginUserInfo = getLoginUserInfo(GlobalUtilFactory.siteId);
                        if (loginUserInfo != null) {
                            NLogger.t("sdk初始化").i("获取已存账号信息 : %s", loginUserInfo);
                            String uname = loginUserInfo.optString("uname");
                            String userId = loginUserInfo.optString("userId");
                            getServer("sdk初始化");
                            //使用已存账号自动登录
                            login(userId, uname, result);
                            NLogger.t("销毁").i("AutoLogin 连接了IM000bbbbbbbbbb");
                        } else {
                            if (result != null) {
                                result.successed();
                            }
                        }
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * 判断自动登录是否过于频繁
     *
     * @return
     */
    private synchronized static boolean isAutoLoginTooFrequently() {
        // Rejected calls do not move the timestamp. For example, after an accepted call at t=1000,
        // calls at 1050 and 1100 are rejected (the difference is not > 100), and a call at 1101 is
        // accepted.
        long cur = System.currentTimeMillis();
        if (cur - sLastAutoLoginTimeMillis > 100) {
            sLastAutoLoginTimeMillis = cur;
            return false;
        } else {
            return true;
        }
    }

    public void autoLoginIM(int location) {
        // Drops calls that arrive within 100 ms of the last accepted one. location is only logged.
        if (isAutoLoginTooFrequently()) {
            return;
        }
        NLogger.t("自动登录").i("autoLoginIM,location:" + location);
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // Without network nothing happens. Customer clients may log in first, while other client
        // types only start the IM manager.
        if (globalUtil.checkNetState()) {
            if (globalUtil.clientType == 2) {
                String ntid = getUserId();
                String uname = getUserName();
                NLogger.t("自动登录").i("autoLoginIM 内存 获取,uname: %s; userId: %s ", uname, ntid);
                // When the account manager has no user id in memory, the stored login info for the
                // site is used. If none is stored, the account is marked not logged in, and the
                // login below goes ahead with the empty in-memory values.
                if (TextUtils.isEmpty(ntid)) {
                    JSONObject loginUserInfo = getLoginUserInfo(GlobalUtilFactory.siteId);
                    if (loginUserInfo != null) {
                        uname = loginUserInfo.optString("uname");
                        ntid = loginUserInfo.optString("userId");
                        NLogger.t("自动登录").i("autoLoginIM,uname: %s; userId: %s ", uname, ntid);
                    } else {
                        XNAccountManager.getInstance().saveLoginStatu(false);
                        NLogger.t("自动登录").i("autoLoginIM,获取本地用户信息失败  登录游客");
                    }
                }
                // The login call below passes no callback, so its outcome is visible only through
                // the account state it sets.
                if (!XNAccountManager.getInstance().getLoginStatu()) {
                    NLogger.t("销毁").i("AutoLogin 进行登录 login()");
                    login(ntid, uname, null);
                }
                // NIMManager.init is moved off the main thread. On any other thread it runs
                // directly.
                if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                    NtThreadPools.getInstance().getThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            NIMManager.getInstance().init();
                        }
                    });
                } else {
                    NIMManager.getInstance().init();
                }
                NLogger.t("销毁").i("AutoLogin 连接了 IM");
            } else {
                NIMManager.getInstance().init();
            }
        }
    }

    /**
     * Reports whether LifecycleHandler sees the application in the foreground.
     * checkProgressActives uses this to count background ticks.
     */
    public boolean checkAPPAlive() {
        return LifecycleHandler.isApplicationInForeground();
    }


    public void init4app(Context context, GlobalConfig builder) {
        // Setup for the waiter app (clientType 1). It returns silently when the context or config
        // is missing or rejected, with no error code.
        if (context == null || (builder == null) || !GlobalUtilFactory.init(builder)) {
            return;
        }
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            GlobalUtilFactory.appContext = context.getApplicationContext();
            GlobalUtilFactory.siteId = builder.siteId;
            globalUtil.serverHeader = builder.serverHeader;
            globalUtil.clientType = 1;
            // Starts ANRService before the background work begins.
            Intent intent = new Intent(context, ANRService.class);
            context.startService(intent);
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    globalUtil.createFileDirs(globalUtil.picdir, globalUtil.picthumbdir, globalUtil.audiodir, globalUtil.filedir, globalUtil.videodir);

                    // Directories are created first. The server fetch and getUsersource run only
                    // with network, and getUsersource is skipped when no server info comes back.
                    if (globalUtil.checkNetState()) {
                        Map<String, String> serverInfos = getServer("APP初始化");
                        if (serverInfos == null || serverInfos.size() == 0) {
                            return;// 没拿到服务器信息后续不再执行
                        }
                        XNAccountManager.getInstance().getUsersource();//sdk初始化时网络存在就调用
                    }
                }
            });
            // initSuccess is set right after queuing the job, so it is already true before the
            // directories and server info are ready.
            globalUtil.initSuccess = true;
        }
    }

    @Override
    public int destroyNSDK() {
        // Disconnects IM and destroys the account, trail, server and DB singletons, then drops
        // this instance. It always returns 0.
        NLogger.t("销毁").i("用户调用 destroyNSDK！");
        NIMManager.getInstance().disconnectXNIMCC();
        XNAccountManager.getInstance().destroyInstance();
        TrailManager.getInstance().destroyInstance();
        NServersManager.getInstance().destroyInstatnce();
        NDbManger.getInstance().destroyInstance();
        if (PushManagerFactory.getInstance() != null) {
        }
        if (manager != null) {
            manager = null;
        }
        return 0;
    }

    /**
     * Posts lifecycle event 12, the same event the logout worker posts, without touching the flags
     * here.
     */
    public void destroyIMCC() {
        NImLifecycleManager.newEvent(12);
    }

    @Override
    public void removeListener() {
        NLogger.t("销毁").i("移除UI层的callback");
        if (callbackListener != null) {
            callbackListener = null;
        }
    }

    /**
     * Returns 11006 when GlobalUtil is missing, and 11005 without network (also calling
     * failed(11005)). When the worker job is queued it returns 11000, and the real outcome arrives
     * through the callback.
     */
    @Override
    public int login(String userid, String username, final LorrolorCoreCallback loginResult) {
        int code = 11005;
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            // The global converId is reset to an empty string before any checks run.
            globalUtil.converId = "";
        }
        if (globalUtil == null) {
            code = 11006;
        } else {
            if (globalUtil.checkNetState()) {
                // A null userid becomes an empty string, which is treated as a visitor login.
                if (userid == null) {//当userid为null时,直接判断是访客
                    userid = "";
                }

                final String userid1 = userid;
                final String uname1 = username;

                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        isConversationAvailable = false;
                        // initNAcc failing reports 11001 only when a callback is given. Without
                        // one, the flow continues with whatever ntid and token the account manager
                        // holds.
                        if (!XNAccountManager.getInstance().initNAcc(userid1, uname1) && loginResult != null) {
                            loginResult.failed(11001);
                            XNAccountManager.getInstance().saveLoginStatu(false);
                        } else {
                            String token = XNAccountManager.getInstance().getToken();
                            String ntid = XNAccountManager.getInstance().getNtid();
                            // Only a userid different from the previous login sends a login trail;
                            // the same userid again with a callback fails with 11004 and stops.
                            if (!userid1.equals(lastuserid)) {//登录不一样的账号统计一次
                                sendDefaultTrail("登录账号" + userid1);
                                lastuserid = userid1;
                            } else if (loginResult != null) {
                                loginResult.failed(11004);
                                XNAccountManager.getInstance().saveLoginStatu(false);
                                return;
                            }
                            // A usable login needs a non-empty ntid and a non-empty token that
                            // differs from the machine id. Only then are the DB created, the user
                            // saved and success reported.
                            if (!TextUtils.isEmpty(ntid) && !TextUtils.isEmpty(token) && !token.equals(globalUtil.getMachineId())) {
                                String ntid2 = getUserId();
                                // The DB name comes from the user id when
                                // GlobalUtilFactory.encryption is 0, and from the ntid otherwise.
                                if (GlobalUtilFactory.encryption == 0) {
                                    createDB(ntid2);
                                } else {
                                    createDB(ntid);
                                }
                                // 切换了账号时断开旧的IM连接
                                if (!TextUtils.isEmpty(lastNtId) && !lastNtId.equals(ntid)) {
                                    NIMManager.getInstance().disconnectXNIMCC();
                                }

                                // The site's stored login info is updated with these ids.
                                // saveLoginUserInfo clears the token field it stores.
                                globalUtil.initSuccess = true;
                                saveLoginUserInfo(GlobalUtilFactory.siteId, userid1, uname1);
                                if (loginResult != null) {
                                    XNAccountManager.getInstance().saveLoginStatu(true);
                                    loginResult.successed();
                                }
                                // A visitor login with empty ids and no callback, as done by
                                // logout, leaves the account marked as not logged in.
                                if (TextUtils.isEmpty(userid1) && TextUtils.isEmpty(uname1) && loginResult == null) {
                                    XNAccountManager.getInstance().saveLoginStatu(false);
                                }
                                IPushManager pushManager = PushManagerFactory.getInstance();
                                // When push is enabled and the ntid changed since the last login,
                                // the previous ntid's device status is removed for this site.
                                if (pushManager != null && GlobalUtilFactory.pushEnable && !TextUtils.isEmpty(lastNtId) && !ntid.equals(lastNtId)) {

                                    pushManager.removeDeviceStatus(lastNtId, GlobalUtilFactory.siteId);
                                }
                                // Updated only on a usable login, so a failed login keeps the
                                // previous id for the next comparison.
                                lastNtId = ntid;
                            } else {
                                // With a callback, 12001 means no ntid, and 12002 means the token
                                // is empty or equals the machine id. In both cases the method
                                // returns, so initSuccess = false is reached only when no callback
                                // was given.
                                if (loginResult != null) {
                                    if (TextUtils.isEmpty(ntid)) {
                                        loginResult.failed(12001);
                                        XNAccountManager.getInstance().saveLoginStatu(false);
                                        return;
                                    } else if (TextUtils.isEmpty(token) || token.equals(globalUtil.getMachineId())) {
                                        loginResult.failed(12002);
                                        XNAccountManager.getInstance().saveLoginStatu(false);
                                        return;
                                    }
                                }
                                globalUtil.initSuccess = false;
                            }
                        }
                    }
                });
                code = 11000;
            } else {
                if (loginResult != null) {
                    loginResult.failed(11005);
                }
                code = 11005;
            }
        }
        return code;
    }

    /**
     * 清空上一个用户的会话信息
     */
    private void clearLastUserConversation() {
        // The conversation map of the current site manager is emptied, and then every site manager
        // is dropped.
        Map<String, ConversationInfo> map = getConversationManager().conversationInfoMap;
        NLogger.t("登录").i("清除上一一个账号的会话信息 存在会话个数: " + map.size());
        if (map != null && map.size() != 0) {
            Set<Map.Entry<String, ConversationInfo>> entries = map.entrySet();
            for (Map.Entry<String, ConversationInfo> entry : entries) {
                String converid = entry.getValue().getConverid();
                if (TextUtils.isEmpty(converid)) {//强制离开
                    leaveConversation(converid);
                }
            }
            map.clear();
        }
        // Clearing the manager map makes the next getConversationManager create a fresh
        // NConversationManager for the site.
        nConversationManagerMap.clear();
    }


    /**
     * Package-private. It starts as null, so the first login in a process always counts as a new
     * account.
     */
    String lastuserid = null;

    public void sendDefaultTrail(String trailName) {
        NLogger.t("轨迹").i("发送默认轨迹: %s", trailName);
        // Nothing is recorded without a name or without a logged-in ntid.
        if (TextUtils.isEmpty(trailName) || TextUtils.isEmpty(getNtid())) {
            return;
        }
        // The trail uses page level "1", page id "SDKCoreManager" and TrailType.none, and goes
        // through startAction. Without network it is held in unSendTrailMap.
        TrailCollector trailCollector = new TrailCollector();
        trailCollector.title = trailName;
        trailCollector.pagelevel = "1";
        trailCollector.pageid = getClass().getSimpleName();
        startAction(TrailType.none, trailCollector);
    }

    public void login4app(String ntid, String uname, String token) {
        // Waiter-app login. It needs both ntid and uname, and the token is stored as given, even
        // if empty.
        if (TextUtils.isEmpty(ntid) || TextUtils.isEmpty(uname)) {
            return;
        }
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // The account JSON is saved even without network, and a failure to build or save it is
        // only logged.
        try {
            JSONObject sourceInfo = new JSONObject();
            sourceInfo.put("siteId", GlobalUtilFactory.siteId);
            sourceInfo.put("ntid", ntid);
            sourceInfo.put("token", token);
            sourceInfo.put("uname", uname);
            XNAccountManager.getInstance().saveAPPAccountInfo(sourceInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With network, the conversation flag is cleared and the worker creates the DB named by
        // the user id and then starts IM.
        if (globalUtil.checkNetState()) {
            isConversationAvailable = false;
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    createDB(getUserId());
                    NIMManager.getInstance().init();
                }
            });
        }
    }

    @Override
    public int logout() {
        // Returns -3 without GlobalUtil, 1 without network, and 0 when the worker job is queued.
        int code = 0;
        NLogger.t("登录").i("用户调用 logout！");
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            code = -3;
        } else {
            if (globalUtil.checkNetState()) {
                NtThreadPools.getInstance().getThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        // Posts event 12 and clears both flags. Customer clients then log in again
                        // as a visitor with empty ids and no callback.
                        NImLifecycleManager.newEvent(12);
                        isConversationAvailable = false;
                        imConnectionAvailable = false;
                        if (globalUtil.clientType == 2) {
                            login("", "", null);
                        }
                    }
                });
            } else {
                code = 1;
            }
        }
        return code;
    }


    @Override
    public int startChat() {
        // A chat is requested only when the site's autoconnect setting is 1. The method returns 0
        // in every case.
        if (getConversationManager().autoconnect == 1) {
            NLogger.t("请求客服").i("请求客服 444444");
            requestChat(3);
        }
        return 0;
    }


    public String getGoodInfo(String goodsid) {
        // Returns an empty string without GlobalUtil or network. Otherwise it calls
        // GoodsInfoManager synchronously on the caller's thread.
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return "";
        }
        if (!globalUtil.checkNetState()) {
            return "";
        }
        return GoodsInfoManager.getInstance().getGoodsInfo(goodsid);
    }

    /**
     * Keyed by TrailType, so a later unsent trail of the same type replaces the earlier one.
     * requestChat uploads and clears the map.
     */
    private Map<TrailType, TrailCollector[]> unSendTrailMap = new ConcurrentHashMap<>();

    /**
     * 向打点系统发送打点事件,发送用户轨迹信息
     *
     * @param trailType       打点事件
     * @param trailCollectors 打点事件对应的数据实体
     * @return
     */
    @Override
    public int startAction(TrailType trailType, TrailCollector... trailCollectors) {
        // Uploads at once when the network is up. Otherwise the trail is stashed for requestChat.
        // It always returns 0.
        NLogger.t("轨迹").i("trailType: %s; trailCollectors: %s", trailType, Arrays.toString(trailCollectors));
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null && globalUtil.checkNetState()) {
            TrailManager.getInstance().upLoadTrail(trailType, trailCollectors);
        } else {
            unSendTrailMap.put(trailType, trailCollectors);
        }
        return 0;
    }

    @Override
    public void onSendMsgStatus(String msgId, boolean hasHtml) {
        // Relays the send receipt for msgId to the UI, when a listener is set.
        NLogger.t("消息回执").i("发送消息回执msgId: %s", msgId);
        if (callbackListener != null) {
            callbackListener.onSendStatus(msgId, hasHtml);
        }
    }

    /**
     * Becomes true once the background disconnect has run, so checkProgressActives does not repeat
     * it while the app stays in the background.
     */
    private boolean backgroundFlag = false;
    /**
     * Counts consecutive background ticks of the activity check. It is reset to 0 when the app is
     * in the foreground.
     */
    private int bgCount = 0;

    /**
     * A missing DB helper or a failed update is caught and only logged.
     */
    public void updateMsgStatus(final String msgId, final int status) {
        try {
            NDbManger.getInstance().getNDBHelper().upDateMsg(msgId, status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getChatWinSettings(final String appkey) {
        // callbackListener is read when the worker runs, so a listener replaced or removed in the
        // meantime is what SettingsManager receives.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                SettingsManager.getInstance().getChatWindowSettings(appkey, callbackListener);
            }
        });
    }

    public void sendEvaluation(String converId, int remoteAccess, String remark, RemoteEvaluationConversion.NtEvaluation... evaluaions) {
        // Varargs evaluations are passed straight to the message. Only the network check applies.
        send2IM(new RemoteEvaluationConversion(converId, remoteAccess, remark, evaluaions));
    }

    public void sendSummary(String converId, RemoteSummaryConversation.NtSummary... summarys) {
        NLogger.t("发送消息").i("converid: " + converId + "; summary: " + Arrays.toString(summarys));
        // Publishes the conversation summary items with a fresh message id.
        send2IM(new RemoteSummaryConversation(converId, summarys));
    }

    public void sendConversationAssociateResult(String converId, int operation, String taskid, int cooptype, String description) {
        NLogger.t("发送消息").i("converid: " + converId + "; opetation: " + operation + "; taskid: " + taskid + "; cooptype: " + cooptype + "; description: " + description);
        // Builds the same message type as sendConversationCooperateResult; the two differ only in
        // their log tag.
        send2IM(new NConversationAssociateSendResult(converId, operation, taskid, cooptype, description));
    }

    /**
     * 发送协同状态
     *
     * @param converId    会话id
     * @param taskid      协同id
     * @param vistorname  访客
     * @param cooptype    协同类型
     * @param description 描述
     */
    public void sendConversationAssociate(String converId, String taskid, String vistorname, int cooptype, String description, NConversationAssociate.NCooperateTargets... nCooperateTargets) {
        NLogger.t("发送消息-协同会话").i("converid: " + converId + "; taskid: " + taskid + "; vistorname: " + vistorname + "; cooptype: " + cooptype + "; description: " + description + "; targets: " + Arrays.toString(nCooperateTargets));
        // Publishes a cooperation request carrying the target list; only send2IM's network check
        // applies.
        send2IM(new NConversationAssociate(converId, taskid, vistorname, cooptype, description, nCooperateTargets));
    }

    public void sendLeaveMsg(final String leaveJsoninfos) {
        NLogger.t("发送消息-留言").json(leaveJsoninfos);
        // The leave-message JSON is handed to SettingsManager on the worker pool.
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                SettingsManager.getInstance().sendLeaveMsg(leaveJsoninfos);
            }
        });
    }

    public void getFastQuestion(final String appkey, final String domain) {
        NtThreadPools.getInstance().getThread().execute(new Runnable() {
            @Override
            public void run() {
                String questions = SettingsManager.getInstance().getFastQuestion(appkey, domain);
                // The UI is told only when the lookup returns a non-empty string and a listener
                // exists at that moment.
                if (!TextUtils.isEmpty(questions) && callbackListener != null) {
                    callbackListener.onFastQuestion(questions);
                }
            }
        });
    }

    public JSONArray getCoversationListByUserid(String userid, String status) {
        // Runs the REST call on the caller's thread; unlike most requests here, it is not moved to
        // the worker pool.
        return NRestfulManager.getInstance().getCoversationListByUserid(userid, status);
    }

    public List<String> getHistoryMsgByConverId(String converId, String beginTime, int templateid, int offset, int limit) {
        // Also synchronous, so the caller must not be on the main thread if the REST call does
        // network work.
        return NRestfulManager.getInstance().getHistoryMsgByConverId(converId, beginTime, templateid, offset, limit);
    }

    public void setWaiterListener(NWaiterListener waiterListener) {
        // The waiter listener receives raw messages from receiveMessage and IM status from
        // onImStatus.
        this.waiterListener = waiterListener;
    }

    public void removerWaiterListener() {
        // Clears the waiter listener, so later messages and IM status changes are no longer
        // relayed to it.
        if (waiterListener != null) {
            waiterListener = null;
        }
    }

    public void getPendingConversationList(int page, int pageSize) {
        // Requests a page of pending conversations with the given page number and size.
        send2IM(new RemoteGetPendingConversation(page, pageSize));
    }

    public void sendInviteEvaluationConverstion(String converid) {
        // Publishes an invitation to evaluate the given conversation.
        send2IM(new RemoteInviteEvaluationConverstion(converid));
    }

    public void sendConversationCooperateResult(String converId, int operation, String taskid, int cooptype, String description) {
        NLogger.t("协同请求").i("converid: " + converId + "; opetation: " + operation + "; taskid: " + taskid + "; cooptype: " + cooptype + "; description: " + description);
        // Identical payload to sendConversationAssociateResult, under a different log tag.
        send2IM(new NConversationAssociateSendResult(converId, operation, taskid, cooptype, description));
    }

    /**
     * Holds the most recent callback. The worker reads it at delivery time, so a newer callback
     * receives the results of an older fetch as well.
     */
    private LorrolorGetTemplateIdsCallbak nCallback;

    public void getTemplateInfoList(LorrolorGetTemplateIdsCallbak callbak) {
        // A non-null callback starts a fetch. Passing null clears the stored callback, so an
        // in-flight fetch delivers nothing.
        if (callbak != null) {
            nCallback = callbak;
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    List<TemplateIdInfo> datas = NRestfulManager.getInstance().getTemplateInfoList();

                    // Results are delivered only when GlobalUtil still exists, the list is
                    // non-null and a callback is still set.
                    if (GlobalUtilFactory.getGlobalUtil() != null && datas != null && nCallback != null) {
                        nCallback.onGetTemplateIdInfos(datas);
                    }
                }
            });
        } else if (nCallback != null) {
            nCallback = null;
        }
    }

    public void setNANRErrorListener(NANRErrorListener listener) {
        // Stores the listener that handleANR calls.
        anr = listener;
    }

    public void handleANR() {
        // Requires setNANRErrorListener to have been called first.
        anr.handleAnrError();
    }

    /**
     * 创建DB
     *
     * @param appendParam
     */
    private void createDB(String appendParam) {
        //创建数据库
        NDbManger.getInstance().createDb(appendParam);
    }

    /**
     * The helper is checked on the caller's thread, and the write happens on the worker pool.
     * Without a helper, the message is not stored.
     */
    private void saveMsg2DB(final String msg) {
        if (NDbManger.getInstance().getNDBHelper() != null) {
            NtThreadPools.getInstance().getThread().execute(new Runnable() {
                @Override
                public void run() {
                    NDbManger.getInstance().getNDBHelper().saveMsg(msg);
                }
            });
        }
    }

    private void checkProgressActives() {
        // Schedules a 2000 ms timer task that counts background ticks. Once the app has been in
        // the background longer than activeTimeout, it leaves conversations or hides the waiter,
        // then disconnects IM.
        final GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil != null) {
            GlobalTimer.getInstance().addRunable(new Runnable() {
                @Override
                public void run() {
                    if (!checkAPPAlive()) {
                        // Customer clients leave every conversation and then clear the map. Waiter
                        // clients switch to status 0. Both then disconnect and set backgroundFlag
                        // so this runs once.
                        if (bgCount * 2000 > activeTimeout && !backgroundFlag) {
                            // 用户退出APP 后台2分钟后离开所有会话并关闭连接
                            if (globalUtil.clientType == 2) {
                                Set<Map.Entry<String, ConversationInfo>> conversationInfoSet = getConversationManager().conversationInfoMap.entrySet();
                                try {
                                    for (Map.Entry<String, ConversationInfo> mapEntry : conversationInfoSet) {
                                        // 退出所有会话
                                        leaveConversation(mapEntry.getValue().getConverid());
                                    }
                                } catch (Exception e) {
                                }
                                // Clearing the entry set view also empties the underlying
                                // conversation map.
                                conversationInfoSet.clear();
                            } else if (globalUtil.clientType == 1) {
                                //后台切换状态为隐身
                                changeUserStatus(0);
                            }
                            NIMManager.getInstance().disconnectXNIMCC();
                            backgroundFlag = true;
                            NLogger.t("后台逻辑").i("120秒进入后台,关闭连接！");
                        } else if (bgCount * 2000 <= activeTimeout) {
                            bgCount += 1;
                            backgroundFlag = false;
                        }
                    } else {
                        // Coming back to the foreground resets the count. For customer clients,
                        // backgroundFlag is cleared only when the chat window is open and
                        // autoconnect is 1.
                        bgCount = 0;
                        // 状态改变
                        if (globalUtil.clientType == 2) {
                            if (backgroundFlag && getConversationManager().chatWindowOpen && getConversationManager().autoconnect == 1) {
                                backgroundFlag = false;
                            }
                        } else {
                            if (backgroundFlag)
                                backgroundFlag = false;
                        }
                    }

                    IPushManager pushManager = PushManagerFactory.getInstance();
                    if (imConnectionAvailable) {
                        if (GlobalUtilFactory.checkPushEnable() && pushManager != null && !GlobalUtilFactory.isStopPush) {
                        }
                    } else {
                        if (GlobalUtilFactory.checkPushEnable() && PushManagerFactory.getInstance() != null && GlobalUtilFactory.isStopPush && !LifecycleHandler.isApplicationInForeground()) {
                        }
                    }
                }
            }, 2000);
        }
    }

    /**
     * Reads the site's entry from the "ntloginuserinfo" config. It returns null for an empty site
     * id, an empty value or text that is not valid JSON.
     */
    private JSONObject getLoginUserInfo(String siteId) {
        if (TextUtils.isEmpty(siteId)) {
            return null;
        }
        String msgString = (String) getConfig(siteId, "", "ntloginuserinfo");
        if (!TextUtils.isEmpty(msgString)) {
            try {
                JSONObject msgJson = new JSONObject(msgString);
                return msgJson;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    private void saveLoginUserInfo(String siteId, String userId, String uname) {
        // Stores an empty string as the token.
        saveLoginUserInfo(siteId, userId, uname, "");
    }

    /**
     * 保存登录状态
     *
     * @param isLogin
     */
    public void setLoginFlag(boolean isLogin) {
        // Merges the "login" field into the stored JSON, so user id and name saved earlier are
        // kept.
        JSONObject msgJson;
        try {
            String msgString = (String) getConfig(GlobalUtilFactory.siteId, "", "ntloginuserinfo");
            if (!TextUtils.isEmpty(msgString)) {
                msgJson = new JSONObject(msgString);
            } else {
                msgJson = new JSONObject();
            }

            msgJson.put("login", isLogin);
            saveConfig(GlobalUtilFactory.siteId, msgJson.toString(), "ntloginuserinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取登录状态
     *
     * @return
     */
    public boolean getLoginFlag() {
        // Defaults to false when nothing is stored, the JSON is invalid or the field is absent.
        boolean isLogin = false;
        String msgString = (String) getConfig(GlobalUtilFactory.siteId, "", "ntloginuserinfo");
        if (!TextUtils.isEmpty(msgString)) {
            try {
                JSONObject msgJson = new JSONObject(msgString);
                isLogin = msgJson.optBoolean("login", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isLogin;
    }

    private void saveLoginUserInfo(String siteId, String userId, String uname, String extend) {
        // Reads the existing JSON so fields such as "login" survive, then overwrites userId, uname
        // and token.
        JSONObject msgJson;
        try {
            String msgString = (String) getConfig(GlobalUtilFactory.siteId, "", "ntloginuserinfo");
            if (!TextUtils.isEmpty(msgString)) {
                msgJson = new JSONObject(msgString);
            } else {
                msgJson = new JSONObject();
            }
            //放extend
            msgJson.put("userId", userId);
            msgJson.put("uname", uname);
            msgJson.put("token", extend);
            saveConfig(siteId, msgJson.toString(), "ntloginuserinfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set by setWaiterListener and cleared by removerWaiterListener.
     */
    private NWaiterListener waiterListener;

    private void checkCoversationTimeout() {
        NLogger.w("检查会话是否过期  3分钟");
        // Creates and schedules the check only when none is pending. Repeated calls while cRun
        // exists return at once.
        if (cRun == null) {
            cRun = new ConverRunnable();
        } else {
            return;
        }
        GlobalTimer.getInstance().addRunable(cRun, 2000);
    }

    /**
     * Leaves conversations idle past conversationTimeout. Entries with no last message time (0)
     * are skipped. For example, a last message at t seen at t + 600001 ms is left and removed,
     * unless a video chat is starting.
     */
    private class ConverRunnable implements Runnable {
        @Override
        public void run() {
            //会话超时 10分钟自动结束
            long currentTime = System.currentTimeMillis();
            Set<Map.Entry<String, ConversationInfo>> entries = getConversationManager().conversationInfoMap.entrySet();
            for (Map.Entry<String, ConversationInfo> cEntry : entries) {
                long lastMsgTime = cEntry.getValue().getLastMsgTime();
                if (lastMsgTime == 0) {
                    continue;
                }
                if (currentTime - lastMsgTime > conversationTimeout && !VideoChatProxy.getInstance().isStarting()) {
                    // Entries without a conversation id are just dropped from the map, with no
                    // leave message.
                    if (TextUtils.isEmpty(cEntry.getValue().getConverid())) {
                        getConversationManager().conversationInfoMap.remove(cEntry.getKey());
                        NLogger.w("会话 Converid 为 null 移除!");
                        continue;
                    } else {
                        leaveConversation(cEntry.getValue().getConverid());
                    }
                    getConversationManager().conversationInfoMap.remove(cEntry.getValue().getConverid());
                    NLogger.w("检查会话已过期 !");
                }
            }
            // The check unschedules itself and resets cRun once no conversations remain or IM is
            // down, so the next checkCoversationTimeout starts a new one.
            if (getConversationManager().conversationInfoMap.size() == 0) {
                GlobalTimer.getInstance().removeRunable(this);
                cRun = null;
            }
            if (!imConnectionAvailable) {//IM不可用时停止检查
                GlobalTimer.getInstance().removeRunable(this);
                cRun = null;
            }
        }
    }

    /**
     * Wraps a message for publishing. It is addressed to siteId + ":NDolphin" with subtype 11 and
     * type 6. The conversation id comes from the global converId when set, otherwise from the
     * message. It returns null without GlobalUtil or on any error.
     */
    private NIMMessage getDocMsg(BaseMsg msg, String messageid) {
        try {
            GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
            if (globalUtil == null) {
                return null;
            }
            NIMMessage nimMessage = new NIMMessage();
            nimMessage.setSubType(11);
            nimMessage.setType(6);
            nimMessage.setFromUser("");
            nimMessage.setToUser(GlobalUtilFactory.siteId + ":NDolphin");
            nimMessage.setMessageid(messageid);
            if (!TextUtils.isEmpty(globalUtil.converId)) {
                nimMessage.setToConversation(globalUtil.converId);
            } else {
                nimMessage.setToConversation(msg.converid);
            }
            nimMessage.setContentString(msg.createMsg4Send());
            return nimMessage;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Deduplicates by messageid. For example, queuing ids a, b and then a again leaves [a, b].
     */
    private void saveUnsendMsg(BaseMsg sendMsg) {
        NLogger.t("存消息").i("IM或者待客云不能用,保存消息 = " + sendMsg.messageid);
        if (sendingMsgList.size() != 0) {
            boolean isSave = false;
            for (BaseMsg bms : sendingMsgList) {
                if (bms.messageid.equals(sendMsg.messageid)) {
                    isSave = true;
                    break;
                }
            }
            if (!isSave) {
                sendingMsgList.add(sendMsg);
            }
        } else {
            sendingMsgList.add(sendMsg);
        }

    }

    /**
     * Without network, the pending-request flag is cleared and nothing is sent.
     */
    private void requestChat(int location) {
        if (!GlobalUtilFactory.getGlobalUtil().checkNetState()) {
            isRequestingChat = false;
            return;
        }

        // Any trails stashed while offline are uploaded before the chat request.
        if (unSendTrailMap.size() != 0) {
            for (Map.Entry<TrailType, TrailCollector[]> entry : unSendTrailMap.entrySet()) {
                startAction(entry.getKey(), entry.getValue());
            }
            unSendTrailMap.clear();
        }

        long curTime = System.currentTimeMillis();
        // A request older than 5000 ms no longer blocks. For example, with a request at t, a call
        // at t + 3000 is skipped, and one at t + 5001 sends again if there is still no
        // conversation.
        if (curTime - lastRequestchatTime > 5 * 1000) {
            isRequestingChat = false;
        }
        NLogger.t("发送消息").i("请求客服,是否有正在请求客服 " + isRequestingChat);
        // Only one request is outstanding at a time, and none is sent while a conversation is
        // usable. isNeedSend3005 makes recieveConversationInfo call enterConversation once.
        if (!isRequestingChat && !isConversationAvailable) {
            isRequestingChat = true;
            lastRequestchatTime = curTime;
            NLogger.t("请求客服").i("请求客服requestChat，location：%s", location);
            send2IM(new RemoteRequestChat());
            isNeedSend3005 = true;
            NLogger.t("发送消息").i("请求客服,会话存在, 需要发送3005");
        }
    }

    /**
     * Gives the message a fresh id from MsgUtils.
     */
    private void send2IM(BaseMsg m) {
        send2IM(m, MsgUtils.getMsgId());
    }

    private void send2IM(BaseMsg msg, String msgId) {
        GlobalUtil globalUtil = GlobalUtilFactory.getGlobalUtil();
        if (globalUtil == null) {
            return;
        }
        // Without network the message is dropped here, not queued. Only sendMsg queues unsent
        // messages.
        if (globalUtil.checkNetState()) {
            NIMMessage docMsg = getDocMsg(msg, msgId);
            if (docMsg != null) {
                NLogger.t("发送消息").i("发送消息的内容：%s", docMsg);
                NIMManager.getInstance().publishMessage(docMsg);//发送doc消息
            }
        }
    }

    /**
     * Cleared by leaveConversation, by conversation info and by the 5-second window in
     * requestChat.
     */
    private boolean isRequestingChat;
    /**
     * The time of the last chat request actually sent, used for the 5-second window in
     * requestChat.
     */
    private long lastRequestchatTime;
    /**
     * Set by requestChat and consumed by recieveConversationInfo.
     */
    private boolean isNeedSend3005;

    /**
     * The ntid of the last usable login. login compares it with the new ntid to disconnect the old
     * IM link and remove the old push device.
     */
    private String lastNtId;

    public String getToken() {
        return XNAccountManager.getInstance().getToken();
    }

    /**
     * Returns the current ntid from XNAccountManager. sendMsg compares it with fromId to decide
     * whether to store the message.
     */
    public String getNtid() {
        return XNAccountManager.getInstance().getNtid();
    }

    public String getUserId() {
        return XNAccountManager.getInstance().getUserId();
    }

    public String getUserName() {
        return XNAccountManager.getInstance().getUserName();
    }


    public void setHyperMsg(String msg) {
        // Forwards the hypertext message to the UI through getHyperMsg, when a listener is set.
        if (callbackListener != null) {
            callbackListener.getHyperMsg(msg);
        }
    }

    public void setHyper4OpenOtherPage(String url) {
        // Passes the page url to the UI, when a listener is set.
        if (callbackListener != null) {
            callbackListener.setHyper4OpenOtherPage(url);
        }
    }

    public void getHyperMediaParams() {
    }


    public void sendHyperText(String msg) {
        // Forwards the text to the UI's sendHyperText, when a listener is set.
        if (callbackListener != null) {
            callbackListener.sendHyperText(msg);
        }
    }

    public int getLoginType() {
        return XNAccountManager.getInstance().getLogintype();
    }

    public boolean isImConnectionAvailable() {
        return imConnectionAvailable;
    }

    public void saveConfig(String keyName, Object value, String dbName) {
        // Null values are ignored. Only String, Integer and Boolean values are written, and any
        // other type is dropped.
        if (value == null) {
            return;
        }

        NtConfigDbHelper configDbHelper = new NtConfigDbHelper();
        configDbHelper.setConfigDBKeyName(dbName);
        if (value instanceof String) {
            configDbHelper.putString(keyName, value.toString());
        } else if (value instanceof Integer) {
            configDbHelper.putInt(keyName, (int) value);
        } else if (value instanceof Boolean) {
            configDbHelper.putBoolean(keyName, (boolean) value);
        }
    }


    /**
     * The stored type is chosen from the runtime type of defaultValue. For example,
     * getConfig(siteId, "", "ntloginuserinfo") reads a String. Any other default type returns
     * null. The cast is unchecked, so T must match.
     */
    public <T> T getConfig(String keyName, Object defaultValue, String dbName) {
        NtConfigDbHelper configDbHelper = new NtConfigDbHelper();
        configDbHelper.setConfigDBKeyName(dbName);
        T result = null;
        if (defaultValue instanceof String) {
            result = (T) configDbHelper.getString(keyName, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            result = (T) Integer.valueOf(configDbHelper.getInt(keyName, (int) defaultValue));
        } else if (defaultValue instanceof Boolean) {
            result = (T) Boolean.valueOf(configDbHelper.getBoolean(keyName, (boolean) defaultValue));
        }
        return result;
    }

    public IPushManager getPushmanagerFactory() {
        return PushManagerFactory.getInstance();
    }

    public Map<String, String> getServer(String msg) {
        // Delegates to NServersManager. Callers such as init4app treat a null or empty map as "no
        // server info".
        return NServersManager.getInstance().getServer(msg);
    }

    /**
     * Starts at 0. sendMsg updates it when the visitor chat status changes to a value other than
     * 1.
     */
    private int lastVistorStatus;


    /**
     * Set to true when the current conversation is left.
     */
    private boolean isLeaveConversation = true;

    /**
     * Sends the prediction text with a "pre"-suffixed id, then removes itself from the timer so it
     * runs once per predicMsg call.
     */
    private class PredictRunnable implements Runnable {
        private String msg;

        private void setMsg(String msg) {
            this.msg = msg;
        }

        @Override
        public void run() {
            RemoteOnPredictMessage m = new RemoteOnPredictMessage(msg);
            send2IM(m, MsgUtils.getMsgId() + "pre");
            GlobalTimer.getInstance().removeRunable(predictRun);
        }
    }

    public void disableConversation() {
        // The next sendMsg then queues its message and, for customer clients with IM connected,
        // requests a chat.
        isConversationAvailable = false;
    }


}
