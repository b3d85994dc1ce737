/*
 * Payload for ScoreListener.onTrack: an event name plus an optional jsonData string.
 */
package com.soltevo.webmidi.score.bridge.payload;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public final class TrackEvent extends JsonMessage {
    @SerializedName("eventName")
    public String eventName;
    /**
     * Marked Nullable because the page may send no jsonData.
     */
    @SerializedName("jsonData")
    @Nullable
    public String jsonData;
}
