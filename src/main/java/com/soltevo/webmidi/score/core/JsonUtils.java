/*
 * Parses JSON into any given type through one shared Gson, which ScoreController uses to convert
 * payloads.
 */
package com.soltevo.webmidi.score.core;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
