// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): the result of an RTS session request.
package com.netease.nimlib.sdk.rts;

public interface RTSCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
