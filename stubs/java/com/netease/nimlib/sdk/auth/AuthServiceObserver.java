// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): keeps the observers of the login state and tells them of changes.
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;

import java.util.concurrent.CopyOnWriteArrayList;

public class AuthServiceObserver {
    private final CopyOnWriteArrayList<Observer<StatusCode>> observers = new CopyOnWriteArrayList<>();

    public void observeOnlineStatus(Observer<StatusCode> observer, boolean register) {
        if (register) {
            observers.addIfAbsent(observer);
        } else {
            observers.remove(observer);
        }
    }

    void notifyStatus(StatusCode status) {
        for (Observer<StatusCode> observer : observers) {
            observer.onEvent(status);
        }
    }
}
