// Replacement for the CC component bus (com.billy.cc, not served), under the name the code imports:
// the shared worker pool that async calls run on.
package com.billy.cc.core.component;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class h {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "cc-pool");
        t.setDaemon(true);
        return t;
    });
    private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "cc-timeout");
        t.setDaemon(true);
        return t;
    });

    public static void threadPool(Runnable runnable) {
        POOL.execute(runnable);
    }

    static void schedule(Runnable runnable, long delayMs) {
        TIMER.schedule(() -> POOL.execute(runnable), delayMs, TimeUnit.MILLISECONDS);
    }
}
