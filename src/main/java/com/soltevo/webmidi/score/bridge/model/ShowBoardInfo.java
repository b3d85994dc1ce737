package com.soltevo.webmidi.score.bridge.model;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * Whether the page shows its drawing board.
 */
public class ShowBoardInfo extends JsonMessage {
    @SerializedName("flag")
    public int flag;
}
