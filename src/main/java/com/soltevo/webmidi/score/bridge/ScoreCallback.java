package com.soltevo.webmidi.score.bridge;

/**
 * Receives a result from the score page.
 */
public interface ScoreCallback<T> {
    void accept(T t);
}
