// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): a pending request.
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> {
    void setCallback(RequestCallback<T> callback);

    boolean abort();
}
