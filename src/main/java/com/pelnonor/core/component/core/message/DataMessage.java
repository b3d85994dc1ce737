/*
 * Message that carries only a type code; build always stamps msgId 0 and leaves seq at its default
 * of 0.
 */
package com.pelnonor.core.component.core.message;

public class DataMessage extends MessageBase {

    public int type;

    public static DataMessage build(int type) {
        DataMessage message = new DataMessage();
        message.msgId = 0;
        message.type = type;
        return message;
    }
}
