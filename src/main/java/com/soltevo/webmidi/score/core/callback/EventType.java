package com.soltevo.webmidi.score.core.callback;

import java.util.Locale;

/**
 * The "type" of a message from the page: "event", "sync" or "error".
 */
public enum EventType {
    EVENT,
    SYNC,
    ERROR;

    public static EventType of(String type) {
        return valueOf(type.toUpperCase(Locale.ROOT));
    }
}
