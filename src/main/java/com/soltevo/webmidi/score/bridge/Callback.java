package com.soltevo.webmidi.score.bridge;

/**
 * The bridge's callback; being a ScoreCallback, it can be handed to the evaluator as the script's
 * result callback.
 */
public interface Callback<T> extends ScoreCallback<T> {
}
