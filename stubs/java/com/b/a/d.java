package com.b.a;

import com.orhanobut.logger.LogStrategy;

/**
 * Stand-in: the obfuscated name under which the code implements orhanobut Logger 2.2.0's {@code LogStrategy}
 * ({@code a} is {@code log}); an implementation can be handed to the real library as a LogStrategy.
 */
public interface d extends LogStrategy {
    void a(int priority, String tag, String message);

    @Override
    default void log(int priority, String tag, String message) {
        a(priority, tag, message);
    }
}
