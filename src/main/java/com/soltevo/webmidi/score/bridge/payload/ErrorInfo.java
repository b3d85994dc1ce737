package com.soltevo.webmidi.score.bridge.payload;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * An error the page reports, with its message and stack as the page sent them.
 */
public final class ErrorInfo extends JsonMessage {
    @SerializedName("message")
    public JsonElement message;
    @SerializedName("stack")
    public JsonElement stack;
}
