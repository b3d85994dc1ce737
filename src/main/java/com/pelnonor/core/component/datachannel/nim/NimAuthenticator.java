/*
 * Logs in to NIM for the data channel and reports the outcome to an AuthListener. login registers
 * an online-status observer, starts the NIM login and keeps its future; the callback maps success,
 * rejection and exception to listener calls. quit undoes each step: it unregisters the observer,
 * aborts a pending login, logs out and resets the state. One instance is shared through a lazily
 * loaded holder class.
 */
package com.pelnonor.core.component.datachannel.nim;

import com.orhanobut.logger.Logger;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.pelnonor.core.component.datachannel.auth.AuthListener;
import com.pelnonor.core.component.datachannel.auth.DataChannelSession;

/**
 * NIM login for the NIM data channel. The first rejected login reports a token failure, later
 * ones report their code; being kicked out while signed in reports a kick-out.
 */
public class NimAuthenticator implements DataChannelSession {
  private static final String TAG = "NimAuthenticator";

  /**
   * True until a login is rejected. The first rejection after a success or a quit becomes
   * onAuthTokenFailed, and later ones pass their NIM code to onAuthFailure; for example, two
   * rejections in a row give a token failure, then onAuthFailure(code).
   */
  private boolean firstAuth = true;
  private AuthListener authListener;
  private AbortableFuture<LoginInfo> loginRequest;

  private final Observer<StatusCode> onlineStatusObserver = new Observer<StatusCode>() {
    @Override
    public void onEvent(StatusCode status) {
      Logger.t(TAG).d("onlineStatus[%s]", status);
      // Only KICKOUT is reported; other statuses are only logged. Nothing is reported once quit
      // has cleared the listener.
      if (status == StatusCode.KICKOUT && authListener != null) {
        authListener.onAuthKickOut();
      }
    }
  };

  private NimAuthenticator() {
  }

  public static NimAuthenticator getInstance() {
    return InstanceHolder.instance;
  }

  @Override
  public void login(String uid, String token, String roomId, final AuthListener listener) {
    Logger.t(TAG).d("login[%s][%s]", uid, roomId);
    this.authListener = listener;
    NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, true);
    loginRequest = NIMClient.getService(AuthService.class).login(new LoginInfo(uid, token));
    loginRequest.setCallback(new RequestCallback<LoginInfo>() {
      @Override
      public void onSuccess(LoginInfo param) {
        firstAuth = true;
        if (listener != null) {
          listener.onAuthSuccess();
        }
      }

      @Override
      public void onFailed(int code) {
        Logger.t(TAG).d("login onFailed[%d]", code);
        if (listener == null) {
          return;
        }
        if (firstAuth) {
          firstAuth = false;
          listener.onAuthTokenFailed();
        } else {
          listener.onAuthFailure(code);
        }
      }

      @Override
      public void onException(Throwable exception) {
        Logger.t(TAG).d("login onException[%s]", exception.getMessage());
        if (listener != null) {
          // An exception reports a fixed code of 1000 rather than a NIM code.
          listener.onAuthFailure(1000);
        }
      }
    });
  }

  @Override
  public void quit() {
    Logger.t(TAG).d("quit");
    NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(onlineStatusObserver, false);
    if (loginRequest != null) {
      loginRequest.abort();
      loginRequest = null;
    }
    NIMClient.getService(AuthService.class).logout();
    authListener = null;
    // After the reset, the next session's first rejection is reported as a token failure again.
    firstAuth = true;
  }

  private static class InstanceHolder {
    private static final NimAuthenticator instance = new NimAuthenticator();
  }
}
