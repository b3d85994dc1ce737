/*
 * Report whose "stat" payload is an untyped Object, plus SystemStats, one sample of call-wide user
 * count, duration, traffic, bitrates and CPU usage. convert() flattens a sample into a map keyed
 * like its @SerializedName fields, and toString() renders it as a single log line.
 */
package com.pelnonor.core.stat.report.media;

import android.text.format.DateFormat;

import com.google.gson.annotations.SerializedName;

import com.pelnonor.core.report.model.ReportBase;

import java.util.HashMap;
import java.util.Map;

public class SystemStatsEnvelope  extends ReportBase{
    /**
     * Typed as Object, so any value fits, such as a SystemStats or the map from convert(); Gson
     * writes it using its runtime type.
     */
    @SerializedName("stat")
    public Object data;

    public static class SystemStats{
        /**
         * Platform line separator that ends every toString() line.
         */
        private static final String LINE_SEPARATOR  = System.getProperty("line.separator");
        @SerializedName("ts")
        public long timeStamp;

        @SerializedName("users")
        public int users;

        @SerializedName("td")
        public int totalDuration;

        @SerializedName("tx")
        public int txBytes;

        @SerializedName("rx")
        public int rxBytes;

        @SerializedName("txR")
        public int txKBitRate;

        @SerializedName("rxR")
        public int rxKBitRate;

        @SerializedName("txAR")
        public int txAudioKBitRate;

        @SerializedName("rxAR")
        public int rxAudioKBitRate;

        @SerializedName("txVR")
        public int txVideoKBitRate;

        @SerializedName("rxVR")
        public int rxVideoKBitRate;

        @SerializedName("cpuAU")
        public double cpuAppUsage;

        @SerializedName("cpuTU")
        public double cpuTotalUsage;

        /**
         * Every field except users is copied into the map, so a payload built from it has no
         * "users" key; the values are boxed as Long, Integer or Double.
         */
        public Map<String, Object> convert() {
            Map<String, Object> retMap = new HashMap<>();
            retMap.put("ts", timeStamp);
            retMap.put("td", totalDuration);
            retMap.put("tx", txBytes);
            retMap.put("rx", rxBytes);
            retMap.put("txR", txKBitRate);
            retMap.put("rxR", rxKBitRate);
            retMap.put("txAR", txAudioKBitRate);
            retMap.put("rxAR", rxAudioKBitRate);
            retMap.put("txVR", txVideoKBitRate);
            retMap.put("rxVR", rxVideoKBitRate);
            retMap.put("cpuAU", cpuAppUsage);
            retMap.put("cpuTU", cpuTotalUsage);
            return retMap;
        }

        @Override
        public String toString() {
            // Android DateFormat reads timeStamp as epoch milliseconds and renders it as 14
            // digits, yyyyMMddHHmmss, in the device's default time zone. Each line ends with ";"
            // and the line separator, so lines can be appended one after another.
            return "CS:time=" + DateFormat.format("yyyyMMddHHmmss", timeStamp) +
                    "," + "users=" + users +
                    "," + "td=" + totalDuration +
                    ",txB=" + txBytes +
                    ",rxB=" + rxBytes +
                    ",txKBR=" + txKBitRate +
                    ",rxKBR=" + rxKBitRate +
                    ",txAKBR=" + txAudioKBitRate +
                    ",rxAKBR=" + rxAudioKBitRate +
                    ",txVKBR=" + txVideoKBitRate +
                    ",rxVKBR=" + rxVideoKBitRate +
                    ",cpuAU=" + cpuAppUsage +
                    ",cpuTU=" + cpuTotalUsage + ";" + LINE_SEPARATOR;
        }
    }
}
