/*
 * Gson payload of a scoring record delivered to onNewRecord. It carries the record id, the score
 * id, and a nested RecordScore whose double fields are keyed by the JSON names given in
 * SerializedName.
 */
package com.soltevo.webmidi.score.bridge.payload;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public final class NewRecord extends JsonMessage {
    /**
     * 评分记录id
     */
    @SerializedName("id")
    public String id;
    /**
     * 乐谱id
     */
    @SerializedName("score_id")
    public String scoreId;
    /**
     * 评分信息
     */
    @SerializedName("score")
    public RecordScore score;

    /**
     * Static nested class, so Gson can create it without an outer NewRecord instance.
     */
    public static class RecordScore {

        /**
         * 总分
         */
        @SerializedName("final")
        public double finalScore ;
        /**
         * 难度系数
         */
        @SerializedName("difficulty")
        public double difficulty;
        /**
         * Read from the JSON key "complete". A missing key leaves the default 0.0.
         */
        @SerializedName("complete")
        public double complete;
        /**
         * 音高
         */
        @SerializedName("pitch")
        public double pitch;
        /**
         * 节奏速度
         */
        @SerializedName("rhythm_speed")
        public double rhythmSpeed;
        /**
         * 技巧
         */
        @SerializedName("technique")
        public double technique ;
        /**
         * 表现力
         */
        @SerializedName("expressive")
        public double expressive ;
    }
}
