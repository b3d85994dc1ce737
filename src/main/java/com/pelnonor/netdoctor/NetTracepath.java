/*
 * Loads the native tracert library on first use and starts a native trace to a host, keeping the
 * given listener.
 */
package com.pelnonor.netdoctor;

public class NetTracepath {
    public interface TraceListener {

    }
    static {
        System.loadLibrary("tracert");
    }

    public NetTracepath(TraceListener listener) {
        this.listener = listener;
    }

    private TraceListener listener;
    public native void beginTrace(String host);
}
