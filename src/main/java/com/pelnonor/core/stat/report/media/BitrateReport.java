/*
 * Report whose "lv" payload is an untyped Object, plus BitrateStats, a timestamped send-side
 * sample of bitrate and frame rate that convert() flattens into a map.
 */
package com.pelnonor.core.stat.report.media;

import com.google.gson.annotations.SerializedName;

import com.pelnonor.core.report.model.ReportBase;

import java.util.HashMap;
import java.util.Map;

public class BitrateReport  extends ReportBase {
    @SerializedName("lv")
    public Object data;

    public static class BitrateStats{
        @SerializedName("ts")
        public long timeStamp;

        @SerializedName("sb")
        public int sentBitrate;

        @SerializedName("sf")
        public int sentFrameRate;

        /**
         * Uses the same three keys as the serialized fields, with the values boxed.
         */
        public Map<String, Object> convert() {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("ts", timeStamp);
            retMap.put("sb", sentBitrate);
            retMap.put("sf", sentFrameRate);
            return retMap;
        }
    }
}
