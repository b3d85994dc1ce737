/*
 * Gson payload with a single integer "flag", passed to ScoreListener.onShowBoard to control the
 * drawing board.
 */
package com.soltevo.webmidi.score.bridge.payload;

import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

public final class FlagInfo extends JsonMessage {
    @SerializedName("flag")
    public int flag ;
}
