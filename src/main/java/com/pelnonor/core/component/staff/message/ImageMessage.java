/*
 * Builds an outgoing message about one image: build copies in the message id and image id, takes
 * the next AckSender.seq value, and sets storage type 0 and the sync flag; getType gives the Gson
 * type of the enveloped form.
 */
package com.pelnonor.core.component.staff.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class ImageMessage extends MessageBase {

    public static ImageMessage build(int msgId, int imageId, boolean allowSync) {
        ImageMessage messageBase = new ImageMessage();
        messageBase.msgId = msgId;
        messageBase.imageId = imageId;
        messageBase.seq = AckSender.seq.incrementAndGet();
        messageBase.description.storageType = 0;
        messageBase.description.isSync = allowSync;
        return messageBase;
    }

    public static  Type getType() {
        return new TypeToken<MessageEnvelope<ImageMessage>>() {
        }.getType();
    }

    /**
     * Written under the short key "8", the same key used for image ids in stroke points.
     */
    @SerializedName(value = "8")
    public int imageId;
}
