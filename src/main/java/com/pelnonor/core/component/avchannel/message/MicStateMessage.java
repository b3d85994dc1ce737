/*
 * Builds the microphone state message, id 3005, whose state byte Gson writes under key "11". Like
 * the camera and video mode messages, it draws its sequence number from AckSender's shared
 * counter, but it sets storage type 2 instead of 1. getType returns the Gson type for a
 * MessageEnvelope of this message.
 */
package com.pelnonor.core.component.avchannel.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class MicStateMessage extends MessageBase {
    @SerializedName("11")
    public byte micState;

    public static MicStateMessage build(byte micState,boolean isSync){
        MicStateMessage micStateMessage = new MicStateMessage();
        micStateMessage.msgId = 3005;
        micStateMessage.seq = AckSender.seq.incrementAndGet();
        micStateMessage.micState = micState;
        micStateMessage.description.storageType = 2;
        micStateMessage.description.isSync = isSync;
        return micStateMessage;
    }

    public static Type getType() {
        return new TypeToken<MessageEnvelope<MicStateMessage>>(){}.getType();
    }
}
