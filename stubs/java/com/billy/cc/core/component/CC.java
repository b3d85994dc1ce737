// Replacement for the CC component bus (com.billy.cc, not served): in-process calls to components
// registered by name. A sync call runs the component on the caller's thread and waits for its
// result; an async call runs it on the worker pool and reports through the callback once, on the
// result or on the timeout.
package com.billy.cc.core.component;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CC {
    private static final Map<String, IComponent> components = new ConcurrentHashMap<>();
    private static final Map<String, CC> running = new ConcurrentHashMap<>();
    private static final AtomicLong ids = new AtomicLong();

    private final String componentName;
    private final String actionName;
    private final Map<String, Object> params;
    private final long timeout;
    private final String callId;
    private boolean async;
    private IComponentCallback callback;
    private volatile CCResult result;
    private final CountDownLatch finished = new CountDownLatch(1);
    private final AtomicBoolean done = new AtomicBoolean(false);

    private CC(Builder builder) {
        this.componentName = builder.componentName;
        this.actionName = builder.actionName;
        this.params = builder.params;
        this.timeout = builder.timeout;
        this.callId = componentName + ":" + ids.incrementAndGet();
    }

    public static Builder obtainBuilder(String componentName) {
        return new Builder(componentName);
    }

    public static void registerComponent(IComponent component) {
        components.put(component.getName(), component);
    }

    public static void unregisterComponent(IComponent component) {
        components.remove(component.getName(), component);
    }

    public static boolean hasComponent(String componentName) {
        return components.containsKey(componentName);
    }

    /**
     * Ends the call with this id; a call that already ended ignores it.
     */
    public static void sendCCResult(String callId, CCResult result) {
        CC cc = callId == null ? null : running.get(callId);
        if (cc != null) {
            cc.finish(result);
        }
    }

    public String getCallId() {
        return callId;
    }

    public String getActionName() {
        return actionName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public boolean isAsync() {
        return async;
    }

    public CCResult call() {
        async = false;
        IComponent component = components.get(componentName);
        if (component == null) {
            return CCResult.error("component not found: " + componentName);
        }
        running.put(callId, this);
        boolean waitForResult;
        try {
            waitForResult = component.onCall(this);
        } catch (RuntimeException e) {
            e.printStackTrace();
            finish(CCResult.error(String.valueOf(e)));
            return result;
        }
        if (!done.get()) {
            if (waitForResult) {
                try {
                    if (timeout > 0) {
                        finished.await(timeout, TimeUnit.MILLISECONDS);
                    } else {
                        finished.await();
                    }
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                finish(CCResult.error("timeout"));
            } else {
                finish(CCResult.error("no result from " + componentName));
            }
        }
        return result;
    }

    public String callAsync(IComponentCallback callback) {
        async = true;
        this.callback = callback;
        final IComponent component = components.get(componentName);
        running.put(callId, this);
        if (component == null) {
            h.threadPool(() -> finish(CCResult.error("component not found: " + componentName)));
            return callId;
        }
        if (timeout > 0) {
            h.schedule(() -> finish(CCResult.error("timeout")), timeout);
        }
        h.threadPool(() -> {
            try {
                if (!component.onCall(this)) {
                    finish(CCResult.error("no result from " + componentName));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                finish(CCResult.error(String.valueOf(e)));
            }
        });
        return callId;
    }

    private void finish(CCResult ccResult) {
        if (!done.compareAndSet(false, true)) {
            return;
        }
        result = ccResult;
        running.remove(callId);
        finished.countDown();
        b.callIdRemoved(callId);
        if (async && callback != null) {
            callback.onResult(this, ccResult);
        }
    }

    public static class Builder {
        private final String componentName;
        private String actionName;
        private final Map<String, Object> params = new HashMap<>();
        private long timeout;

        Builder(String componentName) {
            this.componentName = componentName;
        }

        public Builder setActionName(String actionName) {
            this.actionName = actionName;
            return this;
        }

        public Builder addParams(Map<String, Object> params) {
            if (params != null) {
                this.params.putAll(params);
            }
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public CC build() {
            return new CC(this);
        }
    }
}
