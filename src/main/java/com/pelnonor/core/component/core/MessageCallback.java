package com.pelnonor.core.component.core;

/**
 * Receives the combined result of a broadcast.
 */
public interface MessageCallback {
    void onResult(ComponentResult result);
}
