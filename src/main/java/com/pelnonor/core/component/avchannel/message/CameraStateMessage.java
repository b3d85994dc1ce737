/*
 * Builds the camera state message, id 1004, carrying camera and eraser state bytes that Gson
 * writes under the keys "16" and "19". Each build takes the next sequence number from the counter
 * shared through AckSender. getType supplies the generic type Gson needs to read a MessageEnvelope
 * wrapping this message.
 */
package com.pelnonor.core.component.avchannel.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class CameraStateMessage extends MessageBase {

    @SerializedName("16")
    public byte cameraState;
    @SerializedName("19")
    public byte eraserState;

    public static CameraStateMessage build(byte cameraState,boolean isSync,byte eraserState) {
        CameraStateMessage cameraStateMessage = new CameraStateMessage();
        cameraStateMessage.msgId = 1004;
        cameraStateMessage.seq = AckSender.seq.incrementAndGet();
        cameraStateMessage.cameraState = cameraState;
        cameraStateMessage.eraserState = eraserState;
        // Storage type 1, as in VideoModeMessage; MicStateMessage uses 2.
        cameraStateMessage.description.storageType = 1;
        cameraStateMessage.description.isSync = isSync;
        return cameraStateMessage;
    }

    public static Type getType() {
        return new TypeToken<MessageEnvelope<CameraStateMessage>>(){}.getType();
    }

}
