// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): the result of a request.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {
    void onSuccess(T param);

    void onFailed(int code);

    void onException(Throwable exception);
}
