/*
 * Payload for ScoreListener.onPlayVideo: current time, status code, video url and ratio.
 */
package com.soltevo.webmidi.score.bridge.payload;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public final class VideoInfo extends JsonMessage {
    @SerializedName("currentTime")
    public float currentTime;
    @SerializedName("status")
    public int status;
    @SerializedName("url")
    public String url;
    @SerializedName("ratio")
    public float ratio;
}
