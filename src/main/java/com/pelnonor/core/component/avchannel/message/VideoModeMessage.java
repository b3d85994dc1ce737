/*
 * Builds the video mode message, id 1002, with the mode byte serialized by Gson under key "10".
 * The sequence number is incremented on AckSender's shared counter, so camera, mic and video mode
 * messages share one sequence. The storage type is 1 and isSync is passed through.
 */
package com.pelnonor.core.component.avchannel.message;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelnonor.core.component.core.message.MessageBase;
import com.pelnonor.core.component.core.message.MessageEnvelope;
import com.pelnonor.core.component.core.send.AckSender;

import java.lang.reflect.Type;

public class VideoModeMessage extends MessageBase {

    @SerializedName("10")
    public byte videoMode;

    public static VideoModeMessage build(byte videoMode,boolean isSync) {
        VideoModeMessage videoModeMessage = new VideoModeMessage();
        videoModeMessage.msgId = 1002;
        videoModeMessage.seq = AckSender.seq.incrementAndGet();
        videoModeMessage.videoMode = videoMode;
        videoModeMessage.description.storageType = 1;
        videoModeMessage.description.isSync = isSync;
        return videoModeMessage;
    }

    /**
     * The envelope is generic, so a TypeToken is needed; a plain class literal would lose the
     * inner message type.
     */
    public static Type getType() {
        return new TypeToken<MessageEnvelope<VideoModeMessage>>(){}.getType();
    }
}
