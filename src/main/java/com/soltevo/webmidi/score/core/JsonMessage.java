package com.soltevo.webmidi.score.core;

import com.google.gson.Gson;

/**
 * Base of the messages exchanged with the page as JSON.
 */
public class JsonMessage {

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
