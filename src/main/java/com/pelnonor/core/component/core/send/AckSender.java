/*
 * Holds the process-wide sequence counter that MessageBase.build draws from, and two ack paths.
 * One sends an acknowledgement to the remote side, and the other completes the local request that
 * was waiting for one.
 */
package com.pelnonor.core.component.core.send;

import com.pelnonor.core.component.core.CMessage;
import com.pelnonor.core.component.core.ComponentMessenger;
import com.pelnonor.core.component.core.MessageAckMonitor;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AckSender {

    public static AtomicInteger seq = new AtomicInteger(0);

    public static void sendAckToRemote(int msgId, int seq) {
        // build still takes a value from the counter, but that seq is then replaced by the
        // incoming one, so the ack carries the seq of the message it confirms.
        MessageBase msgBase = MessageBase.build(msgId, MessageEnvelope.STORAGE_TYPE_IGNORE, false);
        msgBase.seq= seq;

        Map<String, Object> params = new HashMap<>();
        params.put("component_message", msgBase);
        // REMOTE is one of the types DataChannelComponent registers for, and it reads the message
        // from the same component_message key.
        ComponentMessenger.broadcastAsync(CMessage.MessageType.REMOTE, params);
    }

    public static void sendResultForLocalWaiting(int seq) {
        // Looks up the request id that DataChannelComponent registered with the monitor under this
        // seq, then reports success on it.
        String messageId = MessageAckMonitor.getInstance().getMessageIdWithSeq(seq);
        ComponentMessenger.sendResult(messageId, true, "success");
    }
}
