/*
 * Wraps the CC library for messaging between components: it builds CMessages, calls one component
 * synchronously or asynchronously, sends results for pending call ids and broadcasts to every
 * component that ComponentRegistry lists for a message type. The service number travels as the CC
 * action name in decimal text, which BaseComponent.onCall parses back. An async broadcast gives
 * each send a callback from one shared BroadcastCounter, which counts replies down and fires the
 * caller's callback once when the last one arrives. A single static UiEventListener relays UI
 * events under the class lock.
 */
package com.pelnonor.core.component.core;

import android.util.Log;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ComponentMessenger {
    /**
     * Only one listener is held; setting a new one replaces the old, and null silences UI events.
     */
    private static UiEventListener uiEventListener;

    public static synchronized void setUiEventListener(UiEventListener uiEventListener) {
        ComponentMessenger.uiEventListener = uiEventListener;
    }

    /**
     * Runs the listener on the calling thread while holding the class monitor, so a slow listener
     * also blocks setUiEventListener and other sendUiEvent calls.
     */
    public static synchronized void sendUiEvent(int event, Object data) {
        if (uiEventListener != null) {
            uiEventListener.onUiEvent(event, data);
        }
    }

    public static synchronized void sendUiEvent(int event) {
        sendUiEvent(event, null);
    }

    public static CMessage obtainMessage(String componentId) {
        return new CMessage(componentId);
    }

    /**
     * Blocks until CC returns a result, then wraps that CCResult in a CallResult.
     */
    public static CallResult send(CMessage message) {
        CCResult ret = CC.obtainBuilder(message.getComponentId())
                .setActionName("" + message.getService())
                .addParams(message.getParams())
                .build()
                .call();
        return new CallResult(ret);
    }

    /**
     * Returns the string that callAsync gives back; the callback gets the original message so a
     * caller can tell which send a reply belongs to.
     */
    public static String sendAsync(CMessage message, final MessageCallback2 callback2, long timeout) {
        return CC.obtainBuilder(message.getComponentId())
                .setActionName("" + message.getService())
                .addParams(message.getParams())
                .setTimeout(timeout)
                .build()
                .callAsync((cc, ccResult) -> onAsyncResult(callback2, message, cc, ccResult));
    }

    private static void onAsyncResult(final MessageCallback2 callback, final CMessage cMessage, CC cc, CCResult ccResult) {
        // With a null callback the async result is dropped.
        if (callback != null) {
            callback.onResult(cMessage, new CallResult(ccResult));
        }
    }

    public static String sendAsync(CMessage message, final MessageCallback2 callback2) {
        final long defaultTimeout = 2000;
        return sendAsync(message, callback2, defaultTimeout);
    }

    /**
     * A success result carries msg under the key "info"; a failure carries msg as its error
     * message.
     */
    public static void sendResult(String messageId, boolean isSuccess, String msg) {
        if (isSuccess) {
            CC.sendCCResult(messageId, CCResult.success("info", msg));
        } else {
            CC.sendCCResult(messageId, CCResult.error(msg));
        }
    }

    /**
     * Calls each handler in turn with a blocking send, so the total time is the sum of all calls.
     * A null handler list gives the failed no-handlers result. Every result's error message is
     * collected, successes included, so with three handlers of which one fails the result is false
     * with three entries.
     */
    public static ComponentResult broadcast(CMessage.MessageType messageType, Map<String, Object> params) {
        CopyOnWriteArrayList<String> componentIds = ComponentRegistry.getMessageHandlers(messageType);
        if (componentIds == null) {
            return ComponentResult.createNoHandlersResult();
        }
        boolean isSuccess = true;
        List<String> msgs = new ArrayList<>(componentIds.size());
        for (String componentId : componentIds) {
            CMessage message = ComponentMessenger.obtainMessage(componentId);
            message.setService(messageType.value());
            message.addParams(params);
            CallResult callResult = send(message);
            if (!callResult.isSuccess()) {
                isSuccess = false;
            }
            msgs.add(callResult.getErrorMessage());
        }
        return new ComponentResult(isSuccess, msgs);
    }

    public static void broadcastAsync(CMessage.MessageType messageType, Map<String, Object> params, MessageCallback callback, long timeOut) {
        CopyOnWriteArrayList<String> componentIds = ComponentRegistry.getMessageHandlers(messageType);
        // A logging callback stands in for null so the counter below always has a callback to
        // fire.
        if (callback == null) {
            callback = new MessageCallback() {
                @Override
                public void onResult(ComponentResult result) {
                    Log.d("CMessageManager", "broadcastAsync: got result:" + result.toString());
                }
            };
        }
        if (componentIds == null) {
            // With no handlers the callback fires at once on the calling thread.
            callback.onResult(ComponentResult.createNoHandlersResult());
            return;
        }
        // Sized to the handler count so the callback fires after exactly that many replies.
        BroadcastCounter counter = new BroadcastCounter(callback, componentIds.size());
        for (String componentId : componentIds) {
            CMessage message = ComponentMessenger.obtainMessage(componentId);
            message.setService(messageType.value());
            message.addParams(params);
            sendAsync(message, counter.createCallback(), timeOut);
        }
    }

    /**
     * Uses a default timeout of 2000, the same as the two-argument sendAsync.
     */
    public static void broadcastAsync(CMessage.MessageType messageType, Map<String, Object> params, MessageCallback callback) {
        final long defaultTimeout = 2000;
        broadcastAsync(messageType, params, callback, defaultTimeout);
    }

    public static void broadcastAsync(CMessage.MessageType messageType, Map<String, Object> params) {
        broadcastAsync(messageType, params, null);
    }

    /**
     * Collects the replies of one async broadcast; each field is shared by the callbacks of all
     * its sends.
     */
    private static class BroadcastCounter {
        private volatile AtomicInteger remaining = new AtomicInteger(0);
        private volatile List<String> errors = Collections.synchronizedList(new LinkedList<String>());
        private volatile boolean allSucceeded = true;
        private volatile MessageCallback callback;

        BroadcastCounter(MessageCallback callback, int size) {
            // A null callback leaves remaining at 0 and makes createCallback return null.
            if (callback == null) {
                return;
            }
            this.callback = callback;
            remaining.set(size);
        }

        MessageCallback2 createCallback() {
            if (callback == null) {
                return null;
            }
            return new MessageCallback2() {
                @Override
                public void onResult(CMessage message, CallResult result) {
                    onItemResult(message, result);
                }
            };
        }

        /**
         * Only failed replies add an error message. decrementAndGet is atomic, so exactly one
         * reply sees 0 and fires the callback. Example with two handlers: the first reply leaves
         * 1, the second leaves 0 and delivers the result.
         */
        private void onItemResult(CMessage message, CallResult result) {
            if (!result.isSuccess()) {
                errors.add(result.getErrorMessage());
                allSucceeded = false;
            }
            int count = remaining.decrementAndGet();
            if (count == 0) {
                callback.onResult(new ComponentResult(allSucceeded, errors));
            }
        }
    }

    /**
     * Receives the event code and optional data passed to sendUiEvent.
     */
    public interface UiEventListener {
        void onUiEvent(int event, Object data);
    }
}
