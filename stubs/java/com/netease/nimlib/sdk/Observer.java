// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): an event observer.
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T t);
}
