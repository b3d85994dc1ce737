/*
 * Player time and status sent to the page through JsApi.setVideoStatus, which goes out under the
 * name "getVideoStatus".
 */
package com.soltevo.webmidi.score.bridge.state;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * 播放器状态
 */
public final class PlaybackState extends JsonMessage {
    /**
     * 播放器当前的时间，有小数点
     */
    @SerializedName("time")
    public float time;
    /**
     * 播放器当前的播放状态
     */
    @SerializedName("status")
    public int status;

    /**
     * Factory that fills both fields in one call.
     */
    public static PlaybackState of(int status, float time) {
        PlaybackState playbackState = new PlaybackState();
        playbackState.status = status;
        playbackState.time = time;
        return playbackState;
    }

    @Override
    public String toString() {
        return super.toJsonString();
    }
}
