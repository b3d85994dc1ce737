/*
 * Base message that Gson serializes under short numeric JSON keys. Its description is kept out of
 * the JSON and steers local storage and sync handling. build draws each new seq from the shared
 * counter in AckSender, so every built message gets the next number: with the counter at 0, the
 * first gets seq 1.
 */
package com.pelnonor.core.component.core.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class MessageBase {

    @SerializedName("1")
    public int msgId;
    @SerializedName("4")
    public int seq;


    /**
     * Marked transient, so Gson neither writes nor reads it; a parsed message gets a fresh default
     * Description.
     */
    public transient Description description = new Description();

    public static class Description {

        public int storageType = -1;
        public boolean isSync = false;

    }

    public static MessageBase build(int msgId, int storageType, boolean isSync) {
        MessageBase msgBase = new MessageBase();
        msgBase.msgId = msgId;
        msgBase.seq = AckSender.seq.incrementAndGet();
        msgBase.description.storageType = storageType;
        msgBase.description.isSync = isSync;
        return msgBase;
    }

    /**
     * Returns the first item of the envelope's data list; an empty list makes List.get throw.
     */
    public static <V extends MessageBase> V get(MessageEnvelope<V> envelope) {
        return envelope.data.get(0);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument, so Gson can build MessageBase
     * items inside the envelope's list.
     */
    public static Type getType() {
        return new TypeToken<MessageEnvelope<MessageBase>>(){}.getType();
    }
}
