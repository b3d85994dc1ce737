// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): sessions that are created, joined and left locally,
// answered on the main thread. Data sent goes nowhere (no peer here); received data and peer events
// come only from whoever calls the observers.
package com.netease.nimlib.sdk.rts;

import android.os.Handler;
import android.os.Looper;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RTSManager2 {
    private static final RTSManager2 INSTANCE = new RTSManager2();

    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private final Set<String> joined = ConcurrentHashMap.newKeySet();
    private final Map<String, CopyOnWriteArrayList<RTSChannelStateObserver>> stateObservers = new ConcurrentHashMap<>();
    private final Map<String, CopyOnWriteArrayList<Observer<RTSTunData>>> dataObservers = new ConcurrentHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static RTSManager2 getInstance() {
        return INSTANCE;
    }

    public void observeChannelState(String sessionId, RTSChannelStateObserver observer, boolean register) {
        CopyOnWriteArrayList<RTSChannelStateObserver> list = stateObservers.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<>());
        if (register) {
            list.addIfAbsent(observer);
        } else {
            list.remove(observer);
        }
    }

    public void observeReceiveData(String sessionId, Observer<RTSTunData> observer, boolean register) {
        CopyOnWriteArrayList<Observer<RTSTunData>> list = dataObservers.computeIfAbsent(sessionId, k -> new CopyOnWriteArrayList<>());
        if (register) {
            list.addIfAbsent(observer);
        } else {
            list.remove(observer);
        }
    }

    /**
     * Fails with 417 when the session exists already.
     */
    public void createSession(final String sessionId, String name, final RTSCallback<Void> callback) {
        final boolean created = sessions.add(sessionId);
        main.post(() -> {
            if (callback == null) {
                return;
            }
            if (created) {
                callback.onSuccess(null);
            } else {
                callback.onFailed(417);
            }
        });
    }

    public void joinSession(final String sessionId, boolean enableRecord, final RTSCallback<RTSData> callback) {
        main.post(() -> {
            if (!sessions.contains(sessionId)) {
                if (callback != null) {
                    callback.onFailed(404);
                }
                return;
            }
            joined.add(sessionId);
            if (callback != null) {
                callback.onSuccess(new RTSData(sessionId));
            }
            CopyOnWriteArrayList<RTSChannelStateObserver> list = stateObservers.get(sessionId);
            if (list != null) {
                for (RTSChannelStateObserver observer : list) {
                    // In this stub, each join reports a successful connect with a fixed code of
                    // 200, a channel id of 0 and no record file, whatever enableRecord was. The
                    // NIM SDK instead reports the result of its actual connection to the RTS
                    // server.
                    observer.onConnectResult(sessionId, RTSTunnelType.DATA, 0L, 200, null);
                }
            }
        });
    }

    public void leaveSession(final String sessionId, final RTSCallback<Void> callback) {
        joined.remove(sessionId);
        main.post(() -> {
            if (callback != null) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Accepted only on a joined session.
     */
    public boolean sendData(RTSTunData data) {
        return data != null && joined.contains(data.getSessionId());
    }
}
