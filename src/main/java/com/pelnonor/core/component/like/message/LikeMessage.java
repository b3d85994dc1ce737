/*
 * Like payload carried inside a MessageEnvelope, adding the like id to the fields of MessageBase.
 * build fills a message for sending, and getType gives Gson the full generic envelope type that
 * LikeComponent needs to parse incoming data.
 */
package com.pelnonor.core.component.like.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.send.AckSender;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;

import java.lang.reflect.Type;

public class LikeMessage extends MessageBase {

    @SerializedName("12")
    public int likeId;

    public static LikeMessage build(int id) {
        LikeMessage likeMessage = new LikeMessage();
        likeMessage.msgId = 1000;
        // Each message takes the next value of the sequence shared with AckSender; the receiving
        // LikeComponent passes it back when acknowledging.
        likeMessage.seq = AckSender.seq.incrementAndGet();
        likeMessage.likeId = id;
        likeMessage.description.storageType = 2;
        likeMessage.description.isSync = false;
        return likeMessage;
    }

    /**
     * @return Gson type of an envelope holding a like message
     */
    public static Type getType() {
        // The anonymous subclass keeps the generic argument LikeMessage at runtime, which a plain
        // class literal would lose.
        return new TypeToken<MessageEnvelope<LikeMessage>>() {
        }.getType();
    }
}
