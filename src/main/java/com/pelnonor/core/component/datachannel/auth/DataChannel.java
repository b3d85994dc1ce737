/*
 * Base for lifecycle-managed transports. Subclasses push outbound text through send and report
 * connection and room events to the listener stored here.
 */
package com.pelnonor.core.component.datachannel.auth;

import com.pelnonor.core.component.core.lifecycle.Lifecycle;

public abstract class DataChannel implements Lifecycle {
    protected ChannelEventListener listener;

    protected DataChannel() {
    }

    public void setChannelEventListener(ChannelEventListener listener) {
        this.listener = listener;
    }

    public abstract boolean send(String data, boolean trace);
}
