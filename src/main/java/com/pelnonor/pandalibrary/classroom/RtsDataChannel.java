/*
 * Wraps one NetEase RTS session, keyed by the room id, as a text command channel for a classroom
 * whiteboard. The constructor registers the state and data observers at once; createChannel
 * creates the session or joins it if it already exists, and quit leaves and unregisters. Incoming
 * bytes are decoded as UTF-8, split on ';' into commands of the form code:argument, and routed by
 * code either to DoodleDispatcher or to DataChannelListener callbacks, mostly posted to the UI
 * thread through the stored Activity. The send methods build the same code:argument; frames and
 * report each send result to DoodleDispatcher.
 */
package com.pelnonor.pandalibrary.classroom;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;
import com.pelnonor.pandalibrary.classroom.doodle.DoodleDispatcher;
import com.pelnonor.pandalibrary.classroom.doodle.Transaction;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RtsDataChannel implements ChannelControl {
    /**
     * Room id from the constructor; it serves as both session name and channel key for every RTS
     * call and every doodle transaction here.
     */
    private String channelId;

    /**
     * Only used to post work onto the UI thread with runOnUiThread.
     */
    private Activity activity;

    /**
     * Nullable; most call sites check it before notifying.
     */
    private DataChannelListener listener;

    RtsDataChannel(Activity activity, String roomId, DataChannelListener listener) {
        this.activity = activity;
        this.channelId = roomId;
        this.listener = listener;


        // Observers are registered before createChannel or joinChannel runs, so connect results
        // and data for this channel reach this instance; quit removes the same two observers.
        observeChannel(true);
    }


    //交互事件接口，用于通知使用者收到的命令
    public interface DataChannelListener {
        /**
         * Posted to the UI thread after a successful connect result, once the user-join and
         * sync-request transactions have been sent.
         */
        void onChannelReady(String roomName);

        void onChannelError(String roomName, int code);

        void onNetworkStatusChange2(String channelName, int state);

        /**
         * Raised when createSession fails with any code other than 417, or throws.
         */
        void onConnectFailed();

        void onUserJoined(String account);

        void onUserLeft(String account);

        /**
         * Raised on the UI thread for incoming command 60.
         */
        void onRemoteStatus(String account);

        /**
         * Raised on the UI thread for incoming command 10.
         */
        void onRemoteEvent(String account);

        /**
         * Raised on the UI thread for incoming command 66.
         */
        void onRemoteReset();

        /**
         * Gets code 1000 with the exception message when joinSession throws; otherwise the SDK
         * code with an empty message.
         */
        void onJoinFailed(int code, String msg);

        /**
         * Raised after a DATA-tunnel server disconnect, once a rejoin has already been started.
         */
        void onDisconnected(String channelName);

        void onJoined();

        /**
         * Command 20; the value is parsed as a byte, so "20:200" is logged as invalid and this is
         * not called.
         */
        void onPageIndexChanged(int newIndex);

        /**
         * Command 32, parsed as an int; after this call the channel answers with command 33.
         */
        void onPageCountChanged(int newCount);

        void onPageUrlChanged(String pageUrl);

        /**
         * Any command of 20 or more without its own branch, such as 40 or 62, delivered on the UI
         * thread.
         */
        void onRawCommand(byte cmd);
    }

    /**
     * Errors, network status and disconnects reach the listener only for the DATA tunnel, while
     * user joins and leaves are forwarded for any tunnel type.
     */
    private RTSChannelStateObserver stateObserver = new RTSChannelStateObserver() {
        @Override
        public void onConnectResult(String channelName, RTSTunnelType type,
                                    long code, int msg, String e) {
            com.orhanobut.logger.Logger.t("DataChannel").d("onConnectResult:%s,%d", channelName, msg);
            // On msg 200 the local side first announces itself with a user-join transaction, then
            // asks peers to sync in a separate batch, and only then tells the UI the channel is
            // ready.
            if (msg == 200) {
                List<Transaction> transactions = new ArrayList<>();
                transactions.add(new Transaction().makeOnUserJoinTransaction());
                DoodleDispatcher.getInstance().sendTransactions(channelId, null, transactions);
                List<Transaction> transactions2 = new ArrayList<>();
                transactions2.add(new Transaction().makeSyncRequestTransaction());
                DoodleDispatcher.getInstance().sendTransactions(channelId, null, transactions2);
                activity.runOnUiThread(() -> {
                    if (listener != null) {
                        listener.onChannelReady(channelId);
                    }
                });
            } else {
                // Any other result leaves the session and starts a new join without waiting for
                // the leave result.
                RTSManager2.getInstance().leaveSession(channelId, null);
                joinChannel();
            }
        }

        @Override
        public void onError(String channelName, RTSTunnelType type, int msg) {
            com.orhanobut.logger.Logger.t("DataChannel").d("onError_DATA:%s:%d", channelName, msg);
            // Passed on directly from the observer, not posted to the UI thread.
            if (type == RTSTunnelType.DATA && listener != null) {
                listener.onChannelError(channelName, msg);
            }
        }

        @Override
        public void onChannelEstablished(String s,
                                         RTSTunnelType rtsTunnelType) {

        }

        @Override
        public void onDisconnectServer(String channelId, RTSTunnelType tunnelType) {
            // A DATA disconnect leaves the session and rejoins, the rejoin only when a listener is
            // set; AUDIO disconnects are only logged and other tunnel types are ignored.
            if (tunnelType == RTSTunnelType.DATA) {
                com.orhanobut.logger.Logger.t("DataChannel").d("onDisconnectServer_DATA:%s", channelId);
                RTSManager2.getInstance().leaveSession(channelId, null);
                if (listener != null) {
                    joinChannel();
                    listener.onDisconnected(channelId);
                }
            } else if (tunnelType == RTSTunnelType.AUDIO) {
                com.orhanobut.logger.Logger.t("DataChannel").d("onDisconnectServer_AUDIO:%s", channelId);
            }
        }

        // Joins and leaves are posted to the UI thread with the account that changed.
        @Override
        public void onUserJoin(String rts, RTSTunnelType rtsTunnelType, String account) {
            com.orhanobut.logger.Logger.t("DataChannel").d("onUserJoin %s", account);
            activity.runOnUiThread(() -> {
                if (listener != null) {
                    listener.onUserJoined(account);
                }
            });
        }

        @Override
        public void onUserLeave(String s, RTSTunnelType rtsTunnelType,
                                String account, int i1) {
            com.orhanobut.logger.Logger.t("DataChannel").d("onUserLeave %s", account);
            activity.runOnUiThread(() -> {
                if (listener != null) {
                    listener.onUserLeft(account);
                }
            });
        }

        @Override
        public void onNetworkStatusChange(String channelName, RTSTunnelType type, int msg) {
            com.orhanobut.logger.Logger.t("DataChannel").d("onNetworkStatusChange_DATA:%s:%d", channelName, msg);
            if (type == RTSTunnelType.DATA && listener != null) {
                listener.onNetworkStatusChange2(channelName, msg);
            }
        }
    };

    /**
     * One received frame may hold several ';'-terminated commands; each is dispatched in order.
     */
    private Observer<RTSTunData> dataObserver = new Observer<RTSTunData>() {
        @Override
        public void onEvent(RTSTunData t) {
            handleData(t);
        }

        public void handleData(final RTSTunData rtsTunData) {
            // Kept if UTF-8 decoding throws; it has no ':' and is not numeric, so dispatchCommand
            // logs it as invalid and drops it.
            String msg = "[parse bytes error]";
            try {
                // Only the first getLength() bytes of the buffer are decoded.
                msg = new String(rtsTunData.getData(), 0, rtsTunData.getLength(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(msg)) {
                return;
            }

            final String account = rtsTunData.getAccount();
            // String.split drops trailing empty strings, so "20:3;40:;" gives "20:3" and "40:"; an
            // empty command between two ';' fails to parse and is logged.
            String[] cmds = msg.split(";");

            for (String rawCommand : cmds) {
                dispatchCommand(account, rawCommand);
            }
        }
    };

    private void dispatchCommand(final String account, final String rawCommand) {
        final String[] parts = rawCommand.split(":", 2);
        // Only the first colon separates; the argument keeps any later colons.
        if (parts.length == 0) {
            return;
        }
        final Byte cmd;
        try {
            // Codes must fit a signed byte, -128 to 127; larger or non-numeric codes are logged
            // and dropped.
            cmd = Byte.parseByte(parts[0]);
        } catch (NumberFormatException e) {
            com.orhanobut.logger.Logger.t("DataChannel").e("dispatchCommand->invalid command from %s", account);
            return;
        }

        // Every branch posts to the UI thread. Codes below 20, negatives included, go to the
        // doodle layer except 10; 60 and 66 are status and reset notices; all others go through
        // handleCommand.
        if (cmd < 20) {
            // 画笔相关命令
            if (cmd == 10) {
                activity.runOnUiThread(() -> notifyRemoteEvent(account));
            } else {
                // The whole raw command, code included, is forwarded, so the doodle layer parses
                // it again.
                activity.runOnUiThread(() -> forwardToDoodle(account, rawCommand));
            }
        } else if (cmd == 60) {
            activity.runOnUiThread(() -> notifyRemoteStatus(account));
        } else if (cmd == 66) {
            activity.runOnUiThread(this::notifyRemoteReset);
        } else {
            // 其它交互命令
            activity.runOnUiThread(() -> handleCommand(cmd, parts, account));
        }
    }

    /**
     * Runs on the UI thread. Commands 20, 32 and 65 need an argument after the colon. "40:" splits
     * to "40" and an empty argument, which counts as missing.
     */
    private void handleCommand(Byte cmd, String[] parts, final String account) {
        if ((cmd == 20 || cmd == 32 || cmd == 65) && (parts.length < 2 || parts[1].isEmpty())) {
            com.orhanobut.logger.Logger.t("DataChannel").e("handleCommand->missing argument %d, from:%s", cmd, account);
            return;
        }
        if (cmd == 20) {
            final Byte newIndex;
            try {
                // "20:200" exceeds the byte range, so it is logged as invalid and no page change
                // is raised.
                newIndex = Byte.parseByte(parts[1]);
            } catch (NumberFormatException e) {
                com.orhanobut.logger.Logger.t("DataChannel").e("handleCommand->invalid argument %d, from:%s", cmd, account);
                return;
            }
            if (listener != null) {
                listener.onPageIndexChanged(newIndex);
            }
        } else if (cmd == 32) {
            final int newCount;
            try {
                newCount = Integer.parseInt(parts[1]);
            } catch (NumberFormatException e) {
                com.orhanobut.logger.Logger.t("DataChannel").e("handleCommand->invalid argument %d, from:%s", cmd, account);
                return;
            }
            if (listener != null) {
                listener.onPageCountChanged(newCount);
            }
            // Command 33 is sent back after the listener has seen the new page count.
            sendReadyAck();
        } else if (cmd == 65) {
            // The URL is everything after the first colon, so "65:a:b" yields "a:b".
            final String url = parts[1];
            if (listener != null) {
                listener.onPageUrlChanged(url);
            }
        } else {
            com.orhanobut.logger.Logger.t("DataChannel").d("receiveDataObserver$ 接收命令字 %d, 来自:%s", cmd, account);
            RtsDataChannel.this.listener.onRawCommand(cmd.byteValue());
        }
    }

    private void notifyRemoteReset() {
        if (listener != null) {
            listener.onRemoteReset();
        }
    }

    private void notifyRemoteStatus(final String account) {
        if (listener != null) {
            listener.onRemoteStatus(account);
        }
    }

    private void notifyRemoteEvent(final String account) {
        if (listener != null) {
            listener.onRemoteEvent(account);
        }
    }

    /**
     * Its only caller, dispatchCommand, posts it to the UI thread.
     */
    private static void forwardToDoodle(final String account, final String rawCommand) {
        DoodleDispatcher.getInstance().handleRemoteCommand(account, rawCommand);
    }

    @Override
    public void createChannel() {
        // The session name and the extra argument are both channelId. Success, or failure code
        // 417, leads to joinChannel.
        RTSManager2.getInstance().createSession(channelId, channelId, new RTSCallback<Void>() {

            @Override
            public void onSuccess(Void aVoid) {
                com.orhanobut.logger.Logger.t("DataChannel").d("onSuccess->%s", "创建通道成功");
                joinChannel();
            }

            @Override
            public void onFailed(int i) {
                if (i == 417) {// 当前会话已经存在
                    joinChannel();
                } else {
                    if (listener != null) {
                        listener.onConnectFailed();
                    }
                }
            }

            @Override
            public void onException(Throwable throwable) {
                if (listener != null) {
                    listener.onConnectFailed();
                }
            }
        });
    }

    /*****************************************************************
     * 特殊信令通道供白板通道使用, 使用时编好:分隔的命令字, 作为data发到本通道即可，注意结束符;
     *****************************************************************/
    private void sendToRemote(final String msg) {
        if (msg == null) {
            return;
        }
        // Logs a prefix of at most six characters.
        String c = msg.substring(0, msg.length() > 6 ? 5 : msg.length());
        com.orhanobut.logger.Logger.t("DataChannel").d("sendToRemote DataChannel$sendToRemote发送：" +c);
        RTSTunData rtsTunData;
        try {
            rtsTunData = new RTSTunData(channelId, null, msg.getBytes("UTF-8"), msg
                    .getBytes().length);
            final boolean isSend = RTSManager2.getInstance().sendData(rtsTunData);
            com.orhanobut.logger.Logger.t("DataChannel").d("isSend:" + isSend);
            // Every send that gets this far reports its boolean result to DoodleDispatcher,
            // including page and panel commands.
            DoodleDispatcher.getInstance().onSendResult(isSend);
        } catch (UnsupportedEncodingException e) {
            com.orhanobut.logger.Logger.t("DataChannel").e("sendToRemote->exception %s", e.getMessage());
        }
    }

    private void sendRawCommand(Byte cmd) {
        // For example, 40 becomes "40:;", which the receiver splits to "40" and an empty argument.
        sendToRemote(String.format("%d:;", cmd));
    }

    void sendPageIndex(int pageIndex) {
        // A receiving RtsDataChannel parses the index with Byte.parseByte, so indices above 127
        // are rejected there.
        sendToRemote(String.format("%d:%d;", (byte) 20, pageIndex));
    }

    void sendPageUrl(String url) {
        // The URL is not escaped; a ';' inside it would end the command early at a receiving
        // RtsDataChannel.
        sendToRemote(String.format("%d:%s;", (byte) 65, url));
    }

    void sendResetView() {
        sendRawCommand((byte) 40);
    }

    void sendToggleMode() {
        sendRawCommand((byte) 41);
    }

    void sendPageCount(int count) {
        // A receiving RtsDataChannel answers this with command 33.
        sendToRemote(String.format("%d:%d;", (byte) 32, count));
    }

    void sendOpenPanel() {
        sendRawCommand((byte) 62);
    }

    void sendClosePanel() {
        sendRawCommand((byte) 61);
    }

    void sendEnableDoodle() {
        sendRawCommand((byte) 63);
    }

    void sendDisableDoodle() {
        sendRawCommand((byte) 64);
    }

    void sendClearRequest() {
        sendRawCommand((byte) 51);
    }

    void sendUndoRequest() {
        sendRawCommand((byte) 50);
    }

    void sendRedoRequest() {
        sendRawCommand((byte) 30);
    }

    void sendSaveRequest() {
        sendRawCommand((byte) 31);
    }

    private void sendReadyAck() {
        // On receipt, 33 has no branch in handleCommand and arrives as onRawCommand(33).
        sendRawCommand((byte) 33);
    }

    /**
     * Both observers are switched with the same flag, so registration and removal stay paired.
     */
    private void observeChannel(boolean register) {
        RTSManager2.getInstance().observeChannelState(channelId, stateObserver, register);
        RTSManager2.getInstance().observeReceiveData(channelId, dataObserver, register);
    }

    @Override
    public void quit() {
        // Observers are removed right after the leave request, without waiting for its result,
        // which is only logged.
        leaveChannel();
        observeChannel(false);
    }

    private void leaveChannel() {
        RTSManager2.getInstance().leaveSession(channelId, new RTSCallback<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                com.orhanobut.logger.Logger.t("DataChannel").d("leaveSession->onSuccess");
            }

            @Override
            public void onFailed(int i) {
                com.orhanobut.logger.Logger.t("DataChannel").d("leaveSession->onFailed");
            }

            @Override
            public void onException(Throwable throwable) {
                com.orhanobut.logger.Logger.t("DataChannel").d("leaveSession->onException");
            }
        });
    }

    private void joinChannel() {
        com.orhanobut.logger.Logger.t("DataChannel").d("joinChannel->start");
        // Success and failure reach the listener straight from the callback, not through the UI
        // thread; an exception is reported as code 1000.
        RTSManager2.getInstance().joinSession(channelId, true, new RTSCallback<RTSData>() {
            @Override
            public void onSuccess(RTSData rtsData) {
                com.orhanobut.logger.Logger.t("DataChannel").d("joinChannel->onSuccess");
                if (listener != null) {
                    listener.onJoined();
                }
            }

            @Override
            public void onFailed(int code) {
                com.orhanobut.logger.Logger.t("DataChannel").d("joinChannel->onFailed:%d", code);
                if (listener != null) {
                    listener.onJoinFailed(code, "");
                }
            }

            @Override
            public void onException(Throwable throwable) {
                com.orhanobut.logger.Logger.t("DataChannel").d("joinChannel->onException" + throwable.getMessage());
                if (listener != null) {
                    listener.onJoinFailed(1000, throwable.getMessage());
                }
            }
        });
    }

}
