/*
 * Runs a Socket.IO connection for one room. create builds a WebSocket-only socket and binds the
 * server and lifecycle events to handlers, and login stores credentials and connects. The connect
 * handler then sends authenticate, and a successful reply either reports success to the
 * AuthListener or, during a reconnect, joins the room again. Join, remote-user and message events
 * become ChannelEventListener callbacks, with message payloads decoded by MessageParser. The
 * joined flag is set by a successful join reply and cleared by disconnect and error events;
 * reconnecting is set on the first reconnect attempt and cleared on disconnect, reconnect failure
 * or destroy.
 */
package com.pelnonor.core.component.datachannel.socketio;

import com.orhanobut.logger.Logger;
import com.google.gson.Gson;
import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.message.ErrorMessage;
import com.pelnonor.core.component.datachannel.auth.AuthListener;
import com.pelnonor.core.component.datachannel.auth.DataChannel;
import com.pelnonor.core.component.datachannel.codec.MessageParser;
import com.pelnonor.core.component.datachannel.request.AuthRequest;
import com.pelnonor.core.component.datachannel.request.AuthResult;
import com.pelnonor.core.component.datachannel.request.JoinResult;
import com.pelnonor.core.component.datachannel.request.RemoteDisconnectInfo;
import com.pelnonor.core.component.datachannel.request.RemoteJoinInfo;
import com.pelnonor.core.component.datachannel.request.RemoteLeaveInfo;
import com.pelnonor.core.component.datachannel.request.RemoteSyncInfo;
import com.pelnonor.core.component.datachannel.request.RoomJoinRequest;
import com.pelnonor.core.messaging.ClassroomStatReporter;
import com.pelnonor.core.messaging.EventFactory;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.engineio.client.transports.WebSocket;

import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class SocketIoDataChannel extends DataChannel {
    /**
     * Null until create succeeds and again after destroy; create and login use null to decide
     * whether a new socket must be built.
     */
    private Socket socket;

    /**
     * Only the first rejected authenticate reply reports onAuthTokenFailed; nothing sets this back
     * to true, so later rejections report onAuthFailure with the status.
     */
    private boolean firstAuth = true;
    private boolean reconnecting = false;
    private boolean destroyed = false;
    /**
     * True only after a join reply with status 0; send passes it to the stat reporter on every
     * emit.
     */
    private boolean joined = false;
    /**
     * Credentials and room kept from login, so each connect can authenticate again and joinChannel
     * can rejoin after a reconnect.
     */
    private String uid;
    private String token;
    private String roomId;
    private AuthListener authListener;

    /**
     * Fixed at construction: the server URL, the value used as the Socket.IO path, and the ssid
     * sent in the query string.
     */
    String url, appId, ssid;

    public SocketIoDataChannel(String url, String appId, String ssid) {
        this.url = url;
        this.appId = appId;
        this.ssid = ssid;

    }

    @Override
    public void create() {
        // A second create on an existing socket does not rebuild it; it only sends join again for
        // the stored room.
        if (socket != null) {
            Logger.t("SocketIoDataChannel").d("Already created: [%s][%s][%s]!", url, appId, ssid);
            joinChannel();
            return;
        }
        setDestroyed(false);
        setReconnecting(false);
        try {
            Logger.t("SocketIoDataChannel").d("create: [%s][%s][%s]", url, appId, ssid);

            IO.Options options = new IO.Options();

            // WebSocket only, with no polling fallback; up to 6 reconnect attempts, starting at
            // 1000 ms between tries, capped at 5000 ms and jittered by 25 percent.
            options.transports = new String[]{WebSocket.NAME};
            options.reconnectionAttempts = 6;
            options.reconnectionDelay = 1000L;
            options.reconnectionDelayMax = 5000L;
            options.randomizationFactor = 0.25;
            // appId becomes the endpoint path, and the query string is ssid= followed by the ssid
            // value.
            options.path = appId;
            options.query = "ssid=" + ssid;

            // IO.socket only builds the client; nothing connects until login calls connect.
            socket = IO.socket(url, options);

            // Custom server events and the client's built-in connection events are each routed to
            // an on* method that forwards to a handle* method; system events share the msg
            // handler.
            socket.on(Socket.EVENT_CONNECT, this::onConnect)
                    .on("authenticate", this::onAuthenticate)
                    .on("join", this::onJoin)
                    .on("remote_disconnect", this::onRemoteDisconnect)
                    .on("remote_join", this::onRemoteJoin)
                    .on("remote_leave", this::onRemoteLeave)
                    .on("remote_sync", this::onRemoteSync)
                    .on("msg", this::onMessage)
                    .on("sync", this::onSync)
                    .on("system", this::onSystem)
                    .on("kickout", this::onKickout)
                    .on(Socket.EVENT_DISCONNECT, this::onDisconnect)
                    .on(Socket.EVENT_CONNECT_TIMEOUT, this::onConnectTimeout)
                    .on(Socket.EVENT_CONNECT_ERROR, this::onConnectError)
                    .on(Socket.EVENT_RECONNECT, this::onReconnect)
                    .on(Socket.EVENT_RECONNECT_ATTEMPT, this::onReconnectAttempt)
                    .on(Socket.EVENT_RECONNECT_FAILED, this::onReconnectFailed)
                    .on(Socket.EVENT_RECONNECT_ERROR, this::onReconnectError)
                    .on(Socket.EVENT_RECONNECTING, this::onReconnecting)
                    .on(Socket.EVENT_ERROR, this::onError);

        } catch (URISyntaxException e) {
            // On a malformed URL the socket stays null, so login then returns without storing
            // credentials or connecting.
            e.printStackTrace();
        }
    }

    private void onConnect(Object... args) {
        handleConnect();
    }

    private void onAuthenticate(Object... args) {
        handleAuth(args);
    }

    private void onJoin(Object... args) {
        handleJoin(args);
    }

    private void onRemoteDisconnect(Object... args) {
        handleRemoteDisconnect(args);
    }

    private void onRemoteJoin(Object... args) {
        handleRemoteJoin(args);
    }

    private void onRemoteLeave(Object... args) {
        handleRemoteLeave(args);
    }

    private void onRemoteSync(Object... args) {
        handleRemoteSync(args);
    }

    private void onMessage(Object... args) {
        handleMessage(args);
    }

    private void onSync(Object... args) {
        handleSyncResp(args);
    }

    private void onSystem(Object... args) {
        handleMessage(args);
    }

    private void onKickout(Object... args) {
        handleKickout();
    }

    private void onDisconnect(Object... args) {
        handleDisconnect(args);
    }

    private void onConnectTimeout(Object... args) {
        handleConnectTimeout(args);
    }

    private void onConnectError(Object... args) {
        handleConnectError(args);
    }

    private void onReconnect(Object... args) {
        handleReconnect(args);
    }

    private void onReconnectAttempt(Object... args) {
        handleReconnectAttempt(args);
    }

    private void onReconnectFailed(Object... args) {
        handleReconnectFailed(args);
    }

    private void onReconnectError(Object... args) {
        handleReconnectError(args);
    }

    private void onReconnecting(Object... args) {
        handleReconnecting(args);
    }

    private void onError(Object... args) {
        handleError(args);
    }

    @Override
    public boolean send(String msg, boolean sync) {
        // Returns false for null or empty text, for text that does not parse as a JSON object, or
        // when no socket exists. Otherwise the object is emitted on the sync event when the flag
        // is set, and on msg when it is not.
        if (msg == null || msg.isEmpty()) return false;
        JSONObject json = null;

        try {
            json = new JSONObject(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (json != null && socket != null) {
            if (sync) {
                socket.emit("sync", json);
            } else {
                socket.emit("msg", json);
            }
            // True means the emit was issued, not that it was delivered; the reporter is told
            // whether the room was joined at that moment.
            ClassroomStatReporter cr = ClassroomStatReporter.getInstance();
            cr.setSendPackCount(joined);

            return true;
        }
        return false;
    }

    @Override
    public void destroy() {
        Logger.t("SocketIoDataChannel").d((Object) "destroy!");
        // Marks the channel destroyed, then emits leave before disconnecting and closing. Nulling
        // the socket lets a later create build a fresh one.
        setDestroyed(true);
        if (socket != null) {
            socket.emit("leave");
            socket.disconnect();
            socket.close();
            socket = null;
            setReconnecting(false);
        }
    }

    public void login(String uid, String token, String roomId, AuthListener authListener) {
        // Builds the socket on demand; if that fails, nothing is stored. Credentials are stored
        // before connect so that handleConnect can read them.
        if (socket == null) create();
        if (socket == null) return;

        this.uid = uid;
        this.token = token;
        this.roomId = roomId;
        this.authListener = authListener;

        socket.connect();
    }

    /**
     * Sends join for the room stored at login. It is called when create finds an existing socket
     * and when authentication succeeds during a reconnect, and it needs a non-null socket.
     */
    private void joinChannel() {
        Logger.t("SocketIoDataChannel").e("joinChannel!");
        RoomJoinRequest request = new RoomJoinRequest();
        request.roomId = roomId;
        socket.emit("join", request.toJson());
    }

    private void handleConnect() {
        Logger.t("SocketIoDataChannel").e("EVENT_CONNECT: call!");
        ClassroomStatReporter.getInstance().send(EventFactory.createDataChannelConnectAlarm());
        // reconnecting is still true when this connect follows a reconnect attempt, so the
        // listener hears about the recovery before authentication is sent again.
        if (isReconnecting() && listener != null) {
            listener.onDataChannelReconnected();
        }
        // Authentication is sent on every connect, first or repeated, using the uid and token
        // stored by login.
        AuthRequest authRequest = new AuthRequest();
        authRequest.uid = uid;
        authRequest.token = token;
        if (socket != null) {
            socket.emit("authenticate", authRequest.toJson());
        }
    }

    private void handleDisconnect(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_DISCONNECT: call![%s]", formatArgs(args));
        // Clears room membership and the reconnect flag; a following reconnect attempt sets the
        // flag again.
        joined = false;
        setReconnecting(false);
    }

    private void handleKickout() {
        Logger.t("SocketIoDataChannel").e("KickoutInfo.KICKOUT_EVENT: call!");
        // Only the AuthListener is told; the socket is left as it is.
        if (authListener != null) authListener.onAuthKickOut();
    }

    private void handleSyncResp(Object... args) {
        // A single payload is passed to MessageParser as a JSONObject, together with the stored
        // room; any other argument count is ignored.
        if (args.length == 1) {
            if (listener != null) {
                MessageParser.parseSyncResp((JSONObject) args[0], roomId, listener);
            }
        }
    }

    private void handleMessage(Object... args) {
        Logger.t("SocketIoDataChannel").d((Object) "SocketIoData.MSG_EVENT: call!");
        // Payloads that are not exactly one JSONObject are dropped without notice; system events
        // arrive here as well.
        if (args.length == 1 && listener != null && args[0] instanceof JSONObject) {
            MessageParser.parse((JSONObject) (args[0]), roomId, listener, null);
        }
    }

    private void handleRemoteSync(Object... args) {
        Logger.t("SocketIoDataChannel").e("RemoteSyncInfo.SYNC_EVENT: call!");
        // The single payload is turned into text and mapped by Gson onto RemoteSyncInfo, and only
        // its uid is forwarded; the three handlers below follow the same pattern.
        if (args.length == 1 && listener != null) {
            Gson gson = new Gson();
            RemoteSyncInfo remote = gson.fromJson(args[0].toString(), RemoteSyncInfo.class);
            listener.onRemoteUserSyncing(remote.uid);
        }
    }

    private void handleRemoteLeave(Object... args) {
        Logger.t("SocketIoDataChannel").e("RemoteLeaveInfo.LEAVE_EVENT!: call!");

        if (args.length == 1 && listener != null) {
            Gson gson = new Gson();
            RemoteLeaveInfo remote = gson.fromJson(args[0].toString(), RemoteLeaveInfo.class);
            listener.onRemoteUserLeave(remote.uid);
        }
    }

    private void handleRemoteJoin(Object... args) {
        Logger.t("SocketIoDataChannel").e("RemoteJoinInfo.JOIN_EVENT: call!");
        if (args.length == 1 && listener != null) {
            Gson gson = new Gson();
            RemoteJoinInfo remote = gson.fromJson(args[0].toString(), RemoteJoinInfo.class);
            listener.onRemoteUserJoin(remote.uid);
        }
    }

    private void handleRemoteDisconnect(Object... args) {
        Logger.t("SocketIoDataChannel").e("RemoteDisconnectInfo.DISCONNECT_EVENT: call!");
        if (args.length == 1 && listener != null) {
            Gson gson = new Gson();
            RemoteDisconnectInfo remote = gson.fromJson(args[0].toString(), RemoteDisconnectInfo.class);
            listener.onRemoteUserDisconnected(remote.uid);
        }
    }

    private void handleJoin(Object... args) {
        Logger.t("SocketIoDataChannel").e("JoinResult.JOIN_EVENT: call![" + listener + "]");
        // With no listener the reply is discarded and joined keeps its previous value.
        if (listener == null) return;

        // Status 0 reports connected and then join success before setting joined. Any other status
        // goes to the failure callback, and a reply without exactly one argument is reported as
        // code 1000.
        if (args.length == 1) {
            Gson gson = new Gson();
            JoinResult result = gson.fromJson(args[0].toString(), JoinResult.class);
            if (result.status == 0) {
                listener.onDataChannelConnected();
                listener.onJoinDataChannelSuccess();
                joined = true;
            } else {
                listener.onJoinDataChannelFailure(result.status, "");
                joined = false;
            }
        } else {
            listener.onJoinDataChannelFailure(1000, "");
            joined = false;
        }
    }

    private void handleAuth(Object... args) {
        Logger.t("SocketIoDataChannel").e("LoginResult.AUTH_EVENT: call![%s]", isReconnecting());
        // Without an AuthListener stored by login, the reply is ignored.
        if (authListener == null) return;

        if (args.length == 1) {

            Gson gson = new Gson();
            AuthResult result = gson.fromJson(args[0].toString(), AuthResult.class);

            if (result.status == 0) {
                // After a reconnect the room is joined again instead of reporting a new login
                if (isReconnecting()) {
                    joinChannel();
                } else {
                    ClassroomStatReporter.getInstance().send(EventFactory.createDataChannelAuthAlarm());
                    authListener.onAuthSuccess();
                }
            } else {
                // A nonzero status maps to token failure the first time only. For example, a
                // second rejection with status 5 calls onAuthFailure(5).
                if (firstAuth) {
                    firstAuth = false;
                    authListener.onAuthTokenFailed();
                } else {
                    authListener.onAuthFailure(result.status);
                }
            }
        } else {
            // A reply without exactly one argument is reported with code 1000, the same code
            // handleJoin uses.
            authListener.onAuthFailure(1000);
        }

    }

    /**
     * Fires once the reconnect attempts set in create are used up. Code 1003 goes to the listener,
     * or, with no listener, is broadcast as an error message built with 301.
     */
    private void handleReconnectFailed(Object... args) {
        joined = false;
        setReconnecting(false);
        Logger.t("SocketIoDataChannel").e("EVENT_RECONNECT_FAILED![%s]", formatArgs(args));
        if (listener != null) {
            listener.onCreateDataChannelFailure(1003);
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("component_message", ErrorMessage.build(301, 1003));
            ComponentMessenger.broadcast(CMessage.MessageType.ERROR, map);
        }
    }

    /**
     * This and the other error and timeout handlers below only log and clear joined.
     */
    private void handleError(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_ERROR: call![%s]", formatArgs(args));
        joined = false;
    }

    private void handleReconnecting(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_RECONNECTING: call![%s]", formatArgs(args));
        joined = false;
    }

    private void handleReconnectError(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_RECONNECT_ERROR![%s]", formatArgs(args));
        joined = false;
    }

    private void handleReconnectAttempt(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_RECONNECT_ATTEMPT![%s][%s]",
                isReconnecting(), formatArgs(args));

        joined = false;
        // Only the first attempt of a series sets reconnecting and notifies, so the listener hears
        // onDataChannelReconnecting once per outage. With no listener, a warning built from 306
        // and 1000 is broadcast instead.
        if (isReconnecting()) return;
        setReconnecting(true);
        if (listener != null) {
            listener.onDataChannelReconnecting();
        } else {
            Map<String, Object> map = new HashMap<>();
            map.put("component_message", ErrorMessage.build(306, 1000));
            ComponentMessenger.broadcast(CMessage.MessageType.WARNING, map);
        }
    }

    private void handleReconnect(Object... args) {
        // Only logs; the follow-up work after a reconnect happens in handleConnect and handleAuth.
        Logger.t("SocketIoDataChannel").e("EVENT_RECONNECT: call![%s]", formatArgs(args));
    }

    private void handleConnectError(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_CONNECT_ERROR![%s]", formatArgs(args));
        joined = false;
    }

    private void handleConnectTimeout(Object... args) {
        Logger.t("SocketIoDataChannel").e("EVENT_CONNECT_TIMEOUT![%s]", formatArgs(args));
        joined = false;
    }

    private void setReconnecting(boolean isConnecting) {
        this.reconnecting = isConnecting;
    }

    private boolean isReconnecting() {
        return this.reconnecting;
    }

    private void setDestroyed(boolean isDestroyed) {
        this.destroyed = isDestroyed;
    }

    private String formatArgs(Object... args) {
        // Builds text for logs only. Exactly one argument is expected: an Exception shows its
        // message and cause, any other object shows its toString, and any other argument count
        // gives unknown.
        if (args == null || args.length != 1) {
            return "unknown";
        } else if (args[0] instanceof Exception) {
            Exception e = ((Exception) args[0]);
            return "[" + e.getMessage() + "][" + e.getCause() + "]";
        } else {
            return args[0].toString();
        }
    }
}
