/*
 * Listener-side form of a page error; message and stack stay JsonElement, so whatever JSON the
 * page sent is kept.
 */
package com.soltevo.webmidi.score.bridge.model;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * An error reported by the score page.
 */
public class ScoreError extends JsonMessage {
    @SerializedName("message")
    public JsonElement message;
    @SerializedName("stack")
    public JsonElement stack;
}
