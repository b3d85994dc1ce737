// Stand-in for the NetEase NIM SDK with its RTS module (not served; the IM service cannot run here): the tunnels of an RTS session.
package com.netease.nimlib.sdk.rts.constant;

public enum RTSTunnelType {
    AUDIO, DATA
}
