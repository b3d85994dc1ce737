/*
 * Builds a page-change message carrying a page number, with the next shared sequence number, and
 * gives the Gson type of its envelope.
 */
package com.pelnonor.core.component.staff.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class PageMessage extends MessageBase {

    public static PageMessage build(int pageNo, boolean allowSync) {
        PageMessage messageBase = new PageMessage();
        // Unlike the image messages, the message id is fixed here rather than passed in, and the
        // storage type is 1 instead of 0.
        messageBase.msgId = 1003;
        messageBase.pageNo = pageNo;
        messageBase.seq = AckSender.seq.incrementAndGet();
        messageBase.description.storageType = 1;
        messageBase.description.isSync = allowSync;
        return messageBase;
    }

    public static  Type getType() {
        return new TypeToken<MessageEnvelope<PageMessage>>() {
        }.getType();
    }

    @SerializedName(value = "13")
    public int pageNo;
}
