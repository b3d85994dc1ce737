package com.pelnonor.core.component.core;

/**
 * Receives the result of one async call, with the message that was sent.
 */
public interface MessageCallback2 {
    void onResult(CMessage message, CallResult result);
}
