/*
 * Lazily created singleton that maps a sequence number to a CC call id. Entries are added by
 * monitor, looked up by getMessageIdWithSeq and removed by removeByCallId, which the constructor
 * passes to b.addOnRemoveCallIdListener.
 */
package com.pelnonor.core.component.core;

import com.billy.cc.core.component.b;
import com.orhanobut.logger.Logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MessageAckMonitor {
    private Map<Integer, String> ackMonitorMap;


    private MessageAckMonitor() {
        ackMonitorMap = new ConcurrentHashMap<>();
        b.addOnRemoveCallIdListener(this::removeByCallId);
    }
    public static MessageAckMonitor getInstance() {
        return InstanceHolder.instance;
    }

    public void clear() {
        ackMonitorMap.clear();
    }

    public void monitor(int seq, String callId) {
        Logger.t("CMessageAckMonitor").d("monitor: seq:%d, messageId(callId):%s", seq, callId);
        // A second call with the same seq replaces the earlier call id.
        ackMonitorMap.put(seq, callId);
    }

    public String getMessageIdWithSeq(int seq) {
        // Gives an empty string when no call id is stored for this seq.
        return ackMonitorMap.containsKey(seq) ? ackMonitorMap.get(seq) : "";
    }

    /**
     * Removes only the first entry found for callId, then stops.
     */
    private void removeByCallId(String callId) {
        for (int seq : ackMonitorMap.keySet()) {
            String messageId = ackMonitorMap.get(seq);
            if (messageId.equals(callId)) {
                ackMonitorMap.remove(seq);
                Logger.t("CMessageAckMonitor").d("remove seq:%d, callId:%s, size:%d", seq, callId, ackMonitorMap.size());
                return;
            }
        }
    }

    /**
     * The JVM creates the instance when this holder class is first used, so getInstance needs no
     * locking.
     */
    private static class InstanceHolder {
        private static final MessageAckMonitor instance = new MessageAckMonitor();
    }
}
