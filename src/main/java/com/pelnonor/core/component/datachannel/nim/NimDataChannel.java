/*
 * Runs one data channel over the NetEase RTS SDK, RTSManager2, identified by the session id given
 * at construction. create registers the state and data observers and then creates the session,
 * whose success leads to a join. destroy starts leaving the session and then removes both
 * observers. Events from the DATA tunnel are forwarded to the inherited listener, and incoming
 * bytes are read as UTF-8 JSON and handed to MessageParser. send pushes text through sendData and
 * records each attempt with ClassroomStatReporter.
 */
package com.pelnonor.core.component.datachannel.nim;

import android.text.TextUtils;

import com.orhanobut.logger.Logger;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;
import com.pelnonor.core.component.datachannel.auth.DataChannel;
import com.pelnonor.core.component.datachannel.codec.MessageParser;
import com.pelnonor.core.component.datachannel.codec.MessagePacker;
import com.pelnonor.core.messaging.ClassroomStatReporter;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * @Description nim数据通道
 */
public class NimDataChannel extends DataChannel {

  private String sessionId;
  private String channelName;

  public NimDataChannel(String channelName, String ssid) {
    this.channelName = channelName;
    this.sessionId = ssid;
  }

  @Override
  public void create() {
    Logger.t("NimDataChannel").d("create!");
    // Observers are registered before the session is created, so state changes and data from the
    // join onward reach them.
    registerObservers();
    createSession();
  }

  @Override
  public void destroy() {
    Logger.t("NimDataChannel").d("destroy!");
    // leaveSession is asynchronous and its result is only logged; the observers are removed right
    // away without waiting for it.
    leaveSession2();
    unregisterObservers();
  }

  private void registerObservers() {
    Logger.t("NimDataChannel").d("registerObservers!");
    // true registers and false removes, so the same observer instances must be passed in both
    // methods for removal to match.
    RTSManager2.getInstance().observeChannelState(sessionId, channelStateObserver, true);
    RTSManager2.getInstance().observeReceiveData(sessionId, receiveDataObserver, true);
  }

  private void unregisterObservers() {
    Logger.t("NimDataChannel").d("unregisterObservers!");
    RTSManager2.getInstance().observeChannelState(sessionId, channelStateObserver, false);
    RTSManager2.getInstance().observeReceiveData(sessionId, receiveDataObserver, false);
  }

  private void createSession() {
    Logger.t("NimDataChannel").d("createSession!");
    // The session id is passed as both arguments to createSession.
    RTSManager2.getInstance().createSession(sessionId, sessionId, new RTSCallback<Void>() {
      @Override
      public void onSuccess(Void param) {
        Logger.t("DataChannel").d("onSuccess->%s", "创建通道成功");
        joinSession2();
      }

      @Override
      public void onFailed(int code) {
        Logger.t("NimDataChannel").d("createSession: onFailed[%d]!", code);
        // Code 417 is handled like success and goes on to join; any other failure code is reported
        // to the listener, and an exception is reported as code 1000.
        if (code == 417) {
          joinSession2();
        } else {
          if (listener != null) {
            listener.onCreateDataChannelFailure(code);
          }
        }
      }

      @Override
      public void onException(Throwable exception) {
        if (listener != null) {
          listener.onCreateDataChannelFailure(1000);
        }
      }
    });
  }

  private void leaveSession2() {
    RTSManager2.getInstance().leaveSession(sessionId, new RTSCallback<Void>() {
      @Override
      public void onSuccess(Void param) {
        Logger.t("NimDataChannel").d("leaveSession->onSuccess");
      }

      @Override
      public void onFailed(int code) {
        Logger.t("NimDataChannel").d("leaveSession->onFailed[%d]", code);
      }

      @Override
      public void onException(Throwable exception) {
        Logger.t("NimDataChannel").d("leaveSession->onException");
      }
    });
  }

  private void joinSession2() {
    Logger.t("NimDataChannel").d("BEGIN joinChannel");
    // Join success is reported to the listener here, while the actual connection result arrives
    // later through onConnectResult.
    RTSManager2.getInstance().joinSession(sessionId, true, new RTSCallback<RTSData>() {
      @Override
      public void onSuccess(RTSData rtsData) {
        Logger.t("NimDataChannel").d("joinChannel->onSuccess");
        if (listener != null) {
          listener.onJoinDataChannelSuccess();
        }

      }

      @Override
      public void onFailed(int code) {
        Logger.t("NimDataChannel").d("joinChannel->onFailed:%d", code);
        if (listener != null) {
          // SDK failure codes pass through with an empty message; exceptions use code 1000 with
          // the exception message.
          listener.onJoinDataChannelFailure(code, "");
        }
      }

      @Override
      public void onException(Throwable exception) {
        Logger.t("NimDataChannel")
            .d("joinChannel->onException" + exception.getMessage());
        if (listener != null) {
          listener.onJoinDataChannelFailure(1000,
              exception.getMessage());
        }
      }
    });
  }


  RTSChannelStateObserver channelStateObserver = new RTSChannelStateObserver() {
    @Override
    public void onConnectResult(String sessionId, RTSTunnelType rtsTunnelType, long cid, int code,
        String detail) {
      // Only code 200 counts as connected; any other code leaves with no callback and joins again,
      // so each failed connect triggers another join.
      if (code == 200) {
        if (listener != null) {
          listener.onDataChannelConnected();
        }
      } else {
        Logger.t("NimDataChannel").d("onConnectResult:%d", code);
        //强制leave当前session 并重新加入新的session
        RTSManager2.getInstance().leaveSession(NimDataChannel.this.sessionId, null);
        joinSession2();
      }
    }

    @Override
    public void onChannelEstablished(String sessionId, RTSTunnelType rtsTunnelType) {
      Logger.t("NimDataChannel").d("onChannelEstablished");
    }

    @Override
    public void onUserJoin(String sessionId, RTSTunnelType rtsTunnelType, String account) {
      Logger.t("NimDataChannel").d("onUserJoin");
      if (listener != null) {
        listener.onRemoteUserJoin(account);
      }
    }

    @Override
    public void onUserLeave(String sessionId, RTSTunnelType rtsTunnelType, String account,
        int code) {
      Logger.t("NimDataChannel").d("onUserLeave");
      if (listener != null) {
        listener.onRemoteUserLeave(account);
      }

    }

    @Override
    public void onDisconnectServer(String sessionId, RTSTunnelType rtsTunnelType) {
      // Only the DATA tunnel triggers recovery: it leaves using the session id reported by the
      // callback, then rejoins and notifies the listener, both only while a listener is set. AUDIO
      // disconnects are just logged.
      if (rtsTunnelType == RTSTunnelType.DATA) {
        Logger.t("NimDataChannel").d("onDisconnectServer_DATA:%s", sessionId);
        RTSManager2.getInstance().leaveSession(sessionId, null);
        if (listener != null) {
          joinSession2();
          listener.onDataChannelDisconnected(sessionId);
        }
      } else if (rtsTunnelType == RTSTunnelType.AUDIO) {
        Logger.t("NimDataChannel").d("onDisconnectServer_AUDIO:%s", sessionId);
      }
    }

    @Override
    public void onError(String sessionId, RTSTunnelType rtsTunnelType, int code) {
      Logger.t("NimDataChannel").d("onError[%d]", code);
      // Errors and network changes on tunnels other than DATA are logged but not forwarded.
      if (rtsTunnelType == RTSTunnelType.DATA && listener != null) {
        listener.onDataChannelError(sessionId, code);
      }
    }

    @Override
    public void onNetworkStatusChange(String sessionId, RTSTunnelType rtsTunnelType, int status) {
      Logger.t("NimDataChannel").d("onNetworkStatusChange");
      if (rtsTunnelType == RTSTunnelType.DATA
          && listener != null) {
        listener.onDataChannelNetworkStatusChange(sessionId, status);
      }
    }
  };


  private Observer<RTSTunData> receiveDataObserver = new Observer<RTSTunData>() {
    @Override
    public void onEvent(RTSTunData data) {
      // The placeholder stays only if UTF-8 decoding throws; it is not JSON, so the parse below
      // fails and the event is dropped.
      String messageBody = "[parse bytes error]";

      try {
        messageBody = new String(data.getData(), 0, data.getLength(), "UTF-8");
      } catch (UnsupportedEncodingException ex) {
        Logger.t("NimDataChannel").d("onEvent:[%s]", ex.toString());
        ex.printStackTrace();
      }

      if (TextUtils.isEmpty(messageBody)) {
        return;
      }

      String accId = data.getAccount();

      JSONObject jsonObject = null;
      // Malformed JSON is logged and leaves jsonObject null, so the event is dropped without
      // reaching the parser.
      try {
        jsonObject = new JSONObject(messageBody);
      } catch (Exception ex) {
        ex.printStackTrace();
      }

      if (jsonObject != null) {
        // The parser gets this channel's session id, the listener and the sender account to
        // dispatch the decoded message.
        MessageParser.parse(jsonObject, sessionId, listener, accId);
      }
    }
  };


  @Override
  public boolean send(String text, boolean isSync) {
    if (isSync) {
      // For sync requests the passed text is discarded and replaced by the packed NIM sync
      // message.
      text = MessagePacker.packNimSyncReq();
    }
    boolean isSend = false;
    try {
      RTSTunData tunData = new RTSTunData(sessionId, null, text.getBytes("UTF-8"),
          text.getBytes().length);
      isSend = RTSManager2.getInstance().sendData(tunData);
      // Each send attempt, success or not, is reported; an encoding exception skips the report and
      // returns false.
      ClassroomStatReporter.getInstance().setSendPackCount(isSend);
      Logger.t("NimDataChannel").d("isSend:" + isSend);
    } catch (UnsupportedEncodingException ex) {
      Logger.t("NimDataChannel").e("sendToRemote->exception %s", ex.getMessage());
    }
    return isSend;
  }
}
