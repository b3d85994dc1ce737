// Replacement for the CC component bus (com.billy.cc, not served), under the name the code imports:
// tells listeners when a call id ends (answered or timed out).
package com.billy.cc.core.component;

import java.util.concurrent.CopyOnWriteArrayList;

public class b {
    public interface OnRemoveCallIdListener {
        void onRemoveCallId(String callId);
    }

    private static final CopyOnWriteArrayList<OnRemoveCallIdListener> listeners = new CopyOnWriteArrayList<>();

    public static void addOnRemoveCallIdListener(OnRemoveCallIdListener listener) {
        listeners.add(listener);
    }

    static void callIdRemoved(String callId) {
        for (OnRemoveCallIdListener listener : listeners) {
            listener.onRemoveCallId(callId);
        }
    }
}
