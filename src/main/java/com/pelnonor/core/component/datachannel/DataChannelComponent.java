/*
 * Bridges the component message bus to a remote data channel. It logs in through a session
 * authenticator, builds and binds the channel once auth succeeds, and then forwards single
 * messages, message batches and sync requests to it. Sends that need an ack leave the caller's
 * request open in MessageAckMonitor, keyed by seq, while other sends are answered at once. Login
 * must succeed before REMOTE, REMOTE_LIST or LOCAL_SYNC_REQ messages arrive, because those cases
 * call dataChannel.send directly. clearReady releases the authenticator and the channel on reset
 * and on destroy.
 */
package com.pelnonor.core.component.datachannel;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.core.BaseComponent;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.MessageAckMonitor;
import com.pelnonor.core.component.core.MessageCallback2;
import com.pelnonor.core.component.core.message.AckMessages;
import com.pelnonor.core.component.core.message.ErrorMessage;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.datachannel.auth.AuthListener;
import com.pelnonor.core.component.datachannel.auth.ChannelEventListener;
import com.pelnonor.core.component.datachannel.auth.DataChannel;
import com.pelnonor.core.component.datachannel.auth.DataChannelSession;
import com.pelnonor.core.component.datachannel.codec.DataChannelFactory;
import com.pelnonor.core.component.datachannel.codec.MessagePacker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataChannelComponent extends BaseComponent {

    /**
     * A single listener reused across logins; bindChannel points it at the latest login request's
     * id.
     */
    private ChannelEventListener eventListener;
    /**
     * Null until login or createChannel builds it, and null again after clearReady.
     */
    private DataChannel dataChannel;
    /**
     * Replaced on every login and quit by clearReady.
     */
    private DataChannelSession authenticator;

    /**
     * Fixed at construction; an unknown type code falls back to SOCKET_IO.
     */
    private DataChannelType channelType;


    private String serverHost;
    private String serverPath;
    private String apiKey;

    /**
     * Bus message types returned by getMessageTypes. AUTH_LOGIN is not among them and reaches this
     * component as a service request addressed to it by name.
     */
    private List<Integer> messageTypes = Arrays.asList(
            CMessage.MessageType.REMOTE.value(),
            CMessage.MessageType.REMOTE_LIST.value(),
            CMessage.MessageType.LOCAL_SYNC_REQ.value(),
            CMessage.MessageType.LOCAL_SYNC_COMPLETE.value(),
            CMessage.MessageType.LOCAL_SYNC_TIMEOUT.value(),
            CMessage.MessageType.PEER_USER_SYNCING.value(),
            CMessage.MessageType.PEER_USER_SYNC_COMPLETE.value()
    );

    /**
     * Component Service
     */
    private enum Services {

        UNKNOWN(-1),
        AUTH_LOGIN(1000);

        private int value;

        Services(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear lookup by code: 1000 gives AUTH_LOGIN, and any other code, such as 5, gives
         * UNKNOWN, which dispatchMessage logs and drops.
         */
        public static Services valueOf(int value) {

            for (Services service : values()) {
                if (service.value() == value) {
                    return service;
                }
            }

            return UNKNOWN;
        }
    }

    public enum DataChannelType {

        SOCKET_IO(1),
        NIM(2);

        private int value;

        DataChannelType(int type) {
            this.value = type;
        }

        public int value() {
            return value;
        }

        /**
         * Unlike Services, an unmatched code falls back to a real type rather than a sentinel: 2
         * gives NIM, and 7 gives SOCKET_IO.
         */
        public static DataChannelType valueOf(int value) {
            for (DataChannelType type : values()) {
                if (type.value() == value) {
                    return type;
                }
            }

            return SOCKET_IO;
        }
    }

    public DataChannelComponent(int type, String serverHost, String serverPath, String apiKey) {
        // Calls onInit directly, so the listener exists and the component is marked ready as soon
        // as it is constructed.
        this.channelType = DataChannelType.valueOf(type);
        this.serverHost = serverHost;
        this.serverPath = serverPath;
        this.apiKey = apiKey;

        onInit();
    }


    @Override
    protected List<Integer> getMessageTypes() {
        return messageTypes;
    }

    @Override
    protected void handleMessage(CMessage msg) {

        dispatchMessage(msg);
    }

    @Override
    protected void onInit() {
        // Created before setReady because bindChannel needs it on the first login.
        eventListener = new ChannelEventListener();
        setReady(true);
    }

    @Override
    protected void onReset() {
        // Releases the authenticator and the channel, then marks the component ready again so a
        // fresh login can rebuild both.
        Logger.t(getName()).d("onReset!");
        clearReady();
        setReady(true);
    }

    @Override
    protected void onDestroy() {
        // Releases the same resources as onReset but does not mark the component ready again.
        Logger.t(getName()).d("onDestroy!");
        clearReady();
    }

    @Override
    public String getName() {
        return "DataChannelComponent";
    }

    /**************
     * Public API
     ***************/

    public static void sendLoginMessage(String user, String token, String room,
                                        MessageCallback2 callback) {
        // Addressed to this component by name and tagged with the AUTH_LOGIN service, so
        // dispatchMessage routes it to handleLogin.
        CMessage msg = ComponentMessenger.obtainMessage("DataChannelComponent");
        msg.setService(Services.AUTH_LOGIN.value());
        msg.addParam("user", user);
        msg.addParam("token", token);
        msg.addParam("room", room);

        // The callback is answered through sendResult with this message's id, from handleLogin,
        // the auth listener or createChannelIfValid.
        ComponentMessenger.sendAsync(msg, callback, 10000L);
    }

    /******************
     * Message Handle
     *****************/

    private void dispatchMessage(CMessage msg) {
        // Codes that CMessage classes as bus message types go to the first switch, and any other
        // code is treated as a component service such as AUTH_LOGIN.
        int service = msg.getService();

        if (CMessage.isMessage(service)) {
            // 消息体
            CMessage.MessageType msgType = CMessage.MessageType.valueOf(service);
            switch (msgType) {
                case REMOTE: {
                    // The message travels under the component_message key, the same key
                    // AckSender.sendAckToRemote uses.
                    MessageBase msgObject = (MessageBase) msg.getParamItem("component_message");
                    if (msgObject != null) {
                        Logger.t(getName()).d("REMOTE[%d]", msgObject.msgId);
                    }

                    boolean isSend = dataChannel.send(MessagePacker.packMessage(msgObject), false);

                    if (!isSend) {
                        ComponentMessenger.sendResult(msg.getMessageId(), false,
                                "data channel send error!");
                    } else {
                        // Only ack-needed ids leave the caller waiting. For example, msgId 1003 is
                        // registered with the monitor, while msgId 7 gets success as soon as the
                        // send returns.
                        if (AckMessages.AckHelper.isAckNeededType(msgObject.msgId)) {
                            // Keyed by the message's seq. sendResultForLocalWaiting
                            // later maps an incoming seq back to this messageId.
                            MessageAckMonitor.getInstance().monitor(msgObject.seq,
                                    msg.getMessageId());
                        } else {
                            ComponentMessenger.sendResult(msg.getMessageId(), true,
                                "data channel send success!");
                        }

                    }
                    break;
                }
                case REMOTE_LIST: {
                    Logger.t(getName()).d("REMOTE_LIST");
                    List<MessageBase> msgObject = (List<MessageBase>) msg.getParamItem(
                            "component_message_list");

                    // The whole batch is packed and sent in one call, and a failure answers the
                    // request once for all items.
                    boolean isSend = dataChannel.send(MessagePacker.packListMessage(msgObject), false);

                    if (!isSend) {
                        ComponentMessenger.sendResult(msg.getMessageId(), false,
                                "data channel send error!");
                    } else {
                        // 判断第一条消息是否需要等待ACK
                        if(AckMessages.AckHelper.isAckNeededType(msgObject.get(0).msgId)) {
                            // Only the first item's seq is registered, so the ack for that one seq
                            // completes the request for the whole batch.
                            MessageAckMonitor.getInstance().monitor(msgObject.get(0).seq,
                                    msg.getMessageId());
                        } else {
                            ComponentMessenger.sendResult(msg.getMessageId(), true,
                                    "data channel send success!");
                        }

                    }
                    break;
                }
                case LOCAL_SYNC_START: {
                    // Goes straight to the UI as event 222 without touching the channel.
                    ComponentMessenger.sendUiEvent(222);
                    break;
                }
                case LOCAL_SYNC_REQ: {
                    // The offset param must be present as an Integer, because the cast is unboxed
                    // into an int.
                    int offset = (Integer) msg.getParamItem("offset");
                    Logger.t(getName()).d("LOCAL_SYNC_REQ:offset[%d]", offset);

                    // Unlike the REMOTE cases, sync requests pass true as the second send
                    // argument, and they are answered as soon as the send returns, with no ack
                    // wait.
                    boolean isSend = dataChannel.send(MessagePacker.packSyncReq(offset), true);

                    if (!isSend) {
                        ComponentMessenger.sendResult(msg.getMessageId(), false,
                                "data channel send sync error!");
                    } else {
                        ComponentMessenger.sendResult(msg.getMessageId(), true,
                                "data channel send sync success!");
                    }
                    break;
                }
                case LOCAL_SYNC_COMPLETE:
                    Logger.t(getName()).d("LOCAL_SYNC_COMPLETE!");
                    break;
                case LOCAL_SYNC_TIMEOUT: {
                    // Raises the same UI event, 225, as PEER_USER_SYNC_COMPLETE below.
                    ComponentMessenger.sendUiEvent(225);
                    break;
                }
                case PEER_USER_SYNCING: {
                    Logger.t(getName()).d("PEER_USER_SYNCING!");
                    ComponentMessenger.sendUiEvent(224);
                    break;
                }
                case PEER_USER_SYNC_COMPLETE: {
                    Logger.t(getName()).d("PEER_USER_SYNC_COMPLETE!");
                    ComponentMessenger.sendUiEvent(225);
                    break;
                }
                default:
                    break;
            }
        } else {
            // Any code that Services does not list maps to UNKNOWN and falls to the default
            // branch, which only logs.
            Services svr = Services.valueOf(service);
            switch (svr) {
                case AUTH_LOGIN:
                    Logger.t(getName()).d("AUTH_LOGIN!");
                    handleLogin(msg);
                    break;
                default:
                    Logger.t(getName()).d("unknown required service![%d]", svr);
                    break;
            }
        }
    }

    /****************
     * Login handle
     ***************/

    private void handleLogin(CMessage msg) {

        // Params are read under the keys sendLoginMessage puts them; room is checked only after
        // auth succeeds, in createChannelIfValid.
        String user = (String) msg.getParamItem("user");
        String token = (String) msg.getParamItem("token");
        String room = (String) msg.getParamItem("room");

        // A null or empty user or token fails the request with onLoginParamError before any
        // channel or auth work is done.
        if (user == null || TextUtils.isEmpty(user)
                || token == null || TextUtils.isEmpty(token)) {
            if(msg != null) {
                ComponentMessenger.sendResult(msg.getMessageId(),
                        false, "onLoginParamError");
            }
        } else {
            login(msg, user, token, room);
        }
    }

    private void login(CMessage msg, final String user, final String token, final String room) {

        Logger.t(getName()).d("login![%s][%s]", user, room);
        // For SOCKET_IO the channel is built and bound before auth, so the authenticator receives
        // it. Other types reach createAuthenticator with dataChannel still null on a first login
        // and get their channel later in createChannel.
        if (channelType == DataChannelType.SOCKET_IO && dataChannel == null) {
            dataChannel = DataChannelFactory.createDataChannel(channelType, user, room, serverHost,
                    serverPath, apiKey);
            bindChannel(msg, user);
        }

        // A fresh authenticator is created on each login call and kept so that clearReady can quit
        // it.
        authenticator = DataChannelFactory.createAuthenticator(channelType, dataChannel);
        // Each callback captures msg, so the auth outcome is reported back to the login request
        // that started it.
        authenticator.login(user, token, room, new AuthListener() {
            @Override
            public void onAuthSuccess() {
                Logger.t(getName()).d("[Session:%s]授权成功,参数为:%s", room, user);
                // 创建本地dataChannel
                createChannelIfValid(user, room, msg);
            }

            @Override
            public void onAuthFailure(int code) {
                Logger.t(getName()).d("[Session:%s]授权失败,参数为:%s,Code:%d",
                        room, user, code);

                // Answers the login request and also broadcasts an ErrorMessage as an ERROR event,
                // with category 300 and the code from the authenticator.
                if(msg != null) {
                    ComponentMessenger.sendResult(msg.getMessageId(), false,
                            "onAuthFailure");
                }

                Map<String, Object> nSendParam = new HashMap<>();
                nSendParam.put("component_message",
                        ErrorMessage.build(300, code));
                ComponentMessenger.broadcast(
                        CMessage.MessageType.ERROR, nSendParam);
            }

            @Override
            public void onAuthTokenFailed() {
                Logger.t(getName()).d("[onAuthTokenFailed Session:%s]授权失败,参数为:%s"
                                + " token failed!", room, user);

                if(msg != null) {
                    ComponentMessenger.sendResult(msg.getMessageId(), false,
                            "onAuthTokenFailed");
                }

                // A token failure is broadcast as a WARNING, not an ERROR, with fixed category 308
                // and code 1001.
                Map<String, Object> nSendParam = new HashMap<>();
                nSendParam.put("component_message",
                        ErrorMessage.build(308, 1001));
                ComponentMessenger.broadcast(
                        CMessage.MessageType.WARNING, nSendParam);
            }

            @Override
            public void onAuthKickOut() {
                Logger.t(getName()).d("onAuthKickOut");

                if(msg != null) {
                    ComponentMessenger.sendResult(msg.getMessageId(), false,
                            "onAuthKickOut");
                }

                // A kick-out is broadcast as an ERROR with fixed category 305 and code 1002.
                Map<String, Object> nSendParam = new HashMap<>();
                nSendParam.put("component_message",
                        ErrorMessage.build(305, 1002));
                ComponentMessenger.broadcast(
                        CMessage.MessageType.ERROR, nSendParam);
            }
        });
    }


    /**********************
     *  Data Channel Create
     **********************/

    private void createChannelIfValid(String user, String room, CMessage msg) {
        // Checks room as well as user, so an empty room fails the request with a bare error even
        // after auth has succeeded.
        if (user == null || TextUtils.isEmpty(user)
                || room == null || TextUtils.isEmpty(room)) {
            if (msg != null) {
                ComponentMessenger.sendResult(msg.getMessageId(),
                        false, "error");
            }
        } else {
            createChannel(msg, user, room);
        }
    }

    private void createChannel(CMessage msg, String user, String room) {
        Logger.t(getName()).d("createChannel[%s][%s]", user, room);

        // Reuses a channel that was built before auth for SOCKET_IO or kept from an earlier login,
        // and creates one here only when none exists.
        if (dataChannel == null) {
            dataChannel = DataChannelFactory.createDataChannel(channelType, user, room, serverHost,
                    serverPath, apiKey);
        }

        // Binding happens before dataChannel.create(), so the listener and uid are already set
        // when creation starts; for SOCKET_IO this is the second bind in the same login.
        bindChannel(msg, user);
        dataChannel.create();
    }

    private void clearReady() {
        // Quits the session before destroying the channel, and nulls both so the next login
        // rebuilds them from scratch.
        if (authenticator != null) {
            authenticator.quit();
            authenticator = null;
        }

        if (dataChannel != null) {
            dataChannel.destroy();
            dataChannel = null;
        }
    }

    private void bindChannel(CMessage msg, String user) {
        // Records the user as the packer's uid and the login request's id on the shared listener,
        // then attaches the listener; a later login overwrites both.
        MessagePacker.setUid(user);
        eventListener.setMessageId(msg.getMessageId());
        dataChannel.setChannelEventListener(eventListener);
    }
}
