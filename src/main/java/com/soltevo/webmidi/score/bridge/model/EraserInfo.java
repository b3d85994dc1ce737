package com.soltevo.webmidi.score.bridge.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * Eraser state on the score page.
 */
public class EraserInfo extends JsonMessage {
    @SerializedName("flag")
    public int flag;
}
