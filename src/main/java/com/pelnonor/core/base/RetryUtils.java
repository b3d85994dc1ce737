/*
 * Builds a retryWhen handler for RxJava streams that resubscribes a failed source after a growing
 * delay and gives up after three retries. retry wraps each error stream in retryWithBackoff, which
 * keeps its own attempt counter, so every error either becomes a timer that triggers a resubscribe
 * or is re-emitted to end the stream.
 */
package com.pelnonor.core.base;

import com.orhanobut.logger.Logger;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RxJava 重试工具
 */

public class RetryUtils {
    /**
     * 重试
     *
     * @param tag TAG 标志，用于调试
     * @return 重试器
     */
    public static Function<? super Observable<Throwable>, ? extends ObservableSource<?>> retry(final String tag) {
        return errors -> retryWithBackoff(tag, errors);
    }

    private static ObservableSource retryWithBackoff(final String tag, final Observable errors) {
        final AtomicInteger attemptCount = new AtomicInteger();

        return errors
                .flatMap((Function<Throwable, ObservableSource>) error -> {
                    if (!shouldRetry(attemptCount, error)) {
                        return Observable.error(error);
                    }
                    return retryAfterDelay(tag, attemptCount, error);
                });
    }

    private static boolean shouldRetry(final AtomicInteger attemptCount, final Throwable error) {
        // The counter reads 0, 1 and 2 for the first three errors, which are retried, while the
        // fourth reads 3 and is rethrown.
        return !(attemptCount.getAndIncrement() == 3);
    }

    private static ObservableSource retryAfterDelay(final String tag, final AtomicInteger attemptCount,
                                                                    final Throwable error) {
        Logger.t(tag).d((Object) "retry");
        // The count has already been incremented, so the waits are 1, 2 and 3 seconds.
        return Observable.timer(attemptCount.get(), TimeUnit.SECONDS);
    }
}
