/*
 * Report whose "rv" payload is an untyped Object, plus VideoStats, one sample of a received video
 * stream for a uid: bitrate, frame rates, size, delay, loss and freeze figures. convert() flattens
 * a sample into a map keyed like its serialized fields.
 */
package com.pelnonor.core.stat.report.media;

import com.google.gson.annotations.SerializedName;

import com.pelnonor.core.report.model.ReportBase;

import java.util.HashMap;
import java.util.Map;

public class VideoReport extends ReportBase{

    /**
     * Any value fits here, such as a VideoStats or a convert() map; Gson writes it using its
     * runtime type.
     */
    @SerializedName("rv")
    public Object data;

    public static class VideoStats{
        @SerializedName("ts")
        public long timeStamp;

        @SerializedName("uid")
        public int uid;

        @SerializedName("st")
        public int rxStreamType;

        @SerializedName("rb")
        public int receivedBitrate;

        @SerializedName("rf")
        public int receivedFrameRate;

        @SerializedName("delay")
        public int delay;

        @SerializedName("w")
        public int width;

        @SerializedName("h")
        public int height;

        @SerializedName("dof")
        public int decoderOutputFrameRate;

        @SerializedName("rof")
        public int rendererOutputFrameRate;

        @SerializedName("lr")
        public int packetLossRate;

        @SerializedName("tft")
        public int totalFrozenTime;

        @SerializedName("fr")
        public int frozenRate;

        public Map<String, Object> convert() {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("ts", timeStamp);
            retMap.put("rb", receivedBitrate);
            retMap.put("rf", receivedFrameRate);
            retMap.put("delay", delay);
            retMap.put("w", width);
            retMap.put("h", height);
            retMap.put("uid", uid);
            retMap.put("st", rxStreamType);
            retMap.put("dof", decoderOutputFrameRate);
            retMap.put("rof", rendererOutputFrameRate);
            retMap.put("lr", packetLossRate);
            retMap.put("tft", totalFrozenTime);
            retMap.put("fr", frozenRate);
            return retMap;
        }
    }
}
