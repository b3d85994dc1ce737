/*
 * Builds an outgoing message that points at one image and one label, and supplies the Gson type
 * for reading such a message wrapped in a MessageEnvelope. Each built message takes the next value
 * of the shared AckSender.seq counter as its sequence number.
 */
package com.pelnonor.core.component.staff.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class ImageLabelMessage extends MessageBase {

    public static ImageLabelMessage build(int msgId, int imageId, boolean allowSync, long labelId) {
        ImageLabelMessage messageBase = new ImageLabelMessage();
        messageBase.msgId = msgId;
        messageBase.imageId = imageId;
        messageBase.labelId = labelId;
        messageBase.seq = AckSender.seq.incrementAndGet();
        messageBase.description.storageType = 0;
        messageBase.description.isSync = allowSync;
        return messageBase;
    }

    /**
     * An anonymous TypeToken subclass keeps the generic envelope type after erasure, so Gson can
     * read the inner message type.
     */
    public static  Type getType() {
        return new TypeToken<MessageEnvelope<ImageLabelMessage>>() {
        }.getType();
    }

    @SerializedName(value = "8")
    public int imageId;

    @SerializedName(value = "18")
    public long labelId;
}
