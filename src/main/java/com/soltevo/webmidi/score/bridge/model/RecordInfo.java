package com.soltevo.webmidi.score.bridge.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.bridge.payload.NewRecord;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * A new practice record: its id, the score it belongs to and its ratings.
 */
public class RecordInfo extends JsonMessage {
    @SerializedName("id")
    public String id;
    @SerializedName("score_id")
    public String scoreId;
    @SerializedName("score")
    public NewRecord.RecordScore score;
}
