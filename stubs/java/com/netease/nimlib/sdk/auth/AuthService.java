// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): a login that is accepted for any non-empty account and token, answered on the main thread.
package com.netease.nimlib.sdk.auth;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;

public class AuthService {

    public AbortableFuture<LoginInfo> login(final LoginInfo info) {
        return new AbortableFuture<LoginInfo>() {
            private volatile boolean aborted;

            @Override
            public void setCallback(final RequestCallback<LoginInfo> callback) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (aborted || callback == null) {
                        return;
                    }
                    if (info == null || isEmpty(info.getAccount()) || isEmpty(info.getToken())) {
                        callback.onFailed(302);
                    } else {
                        NIMClient.getService(AuthServiceObserver.class).notifyStatus(StatusCode.LOGINED);
                        callback.onSuccess(info);
                    }
                });
            }

            @Override
            public boolean abort() {
                aborted = true;
                return true;
            }
        };
    }

    public void logout() {
        NIMClient.getService(AuthServiceObserver.class).notifyStatus(StatusCode.UNLOGIN);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
