/*
 * Maps each data channel callback to ComponentMessenger calls. Login outcomes answer the waiting
 * call id through sendResult. Failures and connection changes become ERROR or WARNING broadcasts
 * carrying an ErrorMessage built from a type code and the channel's code. Peer and sync events
 * become their own broadcasts. setMessageId needs to be called with the login's call id before the
 * join callbacks fire; otherwise sendResult gets null or an older id.
 */
package com.pelnonor.core.component.datachannel.auth;

import com.orhanobut.logger.Logger;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.ErrorMessage;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns a data channel's events into component messages: the login result, ERROR/WARNING
 * broadcasts, peer join/leave/syncing, incoming messages and the end of a server sync. Broadcasts
 * run on the channel's thread, so incoming messages reach the components in arrival order.
 */
public class ChannelEventListener {
    private static final String TAG = "ChannelEventListener";

    /**
     * Call id of the login that is waiting for the join.
     */
    private volatile String messageId;

    /**
     * The field is volatile, so an id set on one thread is visible to callbacks that run on
     * another.
     */
    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void onCreateDataChannelFailure(int code) {
        Logger.t(TAG).d("onCreateDataChannelFailure[%d]", code);
        // A failed create both fails the waiting login and tells every subscriber, using error
        // type 301 and the channel's code.
        ComponentMessenger.sendResult(messageId, false, "onCreateDataChannelFailure");
        broadcastError(CMessage.MessageType.ERROR, 301, code);
    }

    public void onJoinDataChannelSuccess() {
        Logger.t(TAG).d("onJoinDataChannelSuccess");
        ComponentMessenger.sendResult(messageId, true, "onJoinDataChannelSuccess");
    }

    public void onJoinDataChannelFailure(int code, String msg) {
        Logger.t(TAG).d("onJoinDataChannelFailure[%d][%s]", code, msg);
        ComponentMessenger.sendResult(messageId, false, "onJoinDataChannelFailure");
        broadcastError(CMessage.MessageType.ERROR, 304, code);
    }

    public void onDataChannelConnected() {
        Logger.t(TAG).d("onDataChannelConnected");
    }

    public void onDataChannelDisconnected(String sessionId) {
        Logger.t(TAG).d("onDataChannelDisconnected[%s]", sessionId);
        // A disconnect has no code of its own, so 0 is sent with error type 303.
        broadcastError(CMessage.MessageType.ERROR, 303, 0);
    }

    public void onDataChannelError(String sessionId, int code) {
        Logger.t(TAG).d("onDataChannelError[%s][%d]", sessionId, code);
        broadcastError(CMessage.MessageType.ERROR, 302, code);
    }

    public void onDataChannelNetworkStatusChange(String sessionId, int status) {
        Logger.t(TAG).d("onDataChannelNetworkStatusChange[%s][%d]", sessionId, status);
    }

    public void onDataChannelReconnecting() {
        // Reconnecting is reported as a WARNING rather than an ERROR: 306 goes with a fixed code
        // of 1000, and 307 goes with 0 once reconnected.
        broadcastError(CMessage.MessageType.WARNING, 306, 1000);
    }

    public void onDataChannelReconnected() {
        broadcastError(CMessage.MessageType.WARNING, 307, 0);
    }

    public void onRemoteUserJoin(String uid) {
        Logger.t(TAG).d("onRemoteUserJoin[%s]", uid);
        // Peer broadcasts carry an empty map; the uid only reaches the log.
        ComponentMessenger.broadcast(CMessage.MessageType.PEER_USER_JOIN, new HashMap<>());
    }

    public void onRemoteUserLeave(String uid) {
        Logger.t(TAG).d("onRemoteUserLeave[%s]", uid);
        ComponentMessenger.broadcast(CMessage.MessageType.PEER_USER_LEAVE, new HashMap<>());
    }

    public void onRemoteUserDisconnected(String uid) {
        Logger.t(TAG).d("onRemoteUserDisconnected[%s]", uid);
        // A remote disconnect is reported the same way as a leave, as PEER_USER_LEAVE.
        ComponentMessenger.broadcast(CMessage.MessageType.PEER_USER_LEAVE, new HashMap<>());
    }

    public void onRemoteUserSyncing(String uid) {
        Logger.t(TAG).d("onRemoteUserSyncing[%s]", uid);
        ComponentMessenger.broadcast(CMessage.MessageType.PEER_USER_SYNCING, new HashMap<>());
    }

    /**
     * An incoming envelope (JSON text) for the components that handle its type.
     */
    public void onMessage(CMessage.MessageType type, int msgId, String messageData) {
        Map<String, Object> params = new HashMap<>();
        // The envelope's JSON text goes under message_data and its msgId under message_id_key, so
        // one handler for a type can still tell, for example, 1000 from its ack 2000.
        params.put("message_data", messageData);
        params.put("message_id_key", msgId);
        ComponentMessenger.broadcast(type, params);
    }

    /**
     * The server has more stored messages from offset on.
     */
    public void onSyncMore(int offset) {
        Map<String, Object> params = new HashMap<>();
        // The offset is passed on unchanged for the next sync request.
        params.put("offset", offset);
        ComponentMessenger.broadcast(CMessage.MessageType.LOCAL_SYNC_REQ, params);
    }

    /**
     * Every stored message has been replayed.
     */
    public void onSyncComplete() {
        ComponentMessenger.broadcast(CMessage.MessageType.LOCAL_SYNC_COMPLETE, new HashMap<>());
    }

    private void broadcastError(CMessage.MessageType type, int errorType, int errorCode) {
        Map<String, Object> params = new HashMap<>();
        // Every error or warning broadcast carries one ErrorMessage under component_message.
        params.put("component_message", ErrorMessage.build(errorType, errorCode));
        ComponentMessenger.broadcast(type, params);
    }
}
