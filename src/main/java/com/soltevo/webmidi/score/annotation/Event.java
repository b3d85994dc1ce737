package com.soltevo.webmidi.score.annotation;

import com.soltevo.webmidi.score.core.callback.EventType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Routes every page message of the given type to the named listener method, which takes the raw
 * JSON and returns true when it has handled the message.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Event {
    EventType type();

    String method();
}
