// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): a joined session.
package com.netease.nimlib.sdk.rts.model;

public class RTSData {
    private final String localSessionId;

    public RTSData(String localSessionId) {
        this.localSessionId = localSessionId;
    }
}
