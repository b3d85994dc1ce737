package com.soltevo.webmidi.score.bridge.payload;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * Eraser state from the page; flag stays 0 when the key is absent.
 */
public final class EraserEvent extends JsonMessage {
    @SerializedName("flag")
    public int flag;
}
