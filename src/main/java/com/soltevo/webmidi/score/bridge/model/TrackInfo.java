package com.soltevo.webmidi.score.bridge.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * A tracking event from the page: its name and optional JSON data.
 */
public class TrackInfo extends JsonMessage {
    @SerializedName("eventName")
    public String eventName;
    @SerializedName("jsonData")
    @Nullable
    public String jsonData;
}
