package com.pelnonor.core.component.avchannel.avmonitor;

/**
 * One network quality sample of a user: when it was taken (ms) and the send/receive quality the
 * engine reported.
 */
public class NetQuality {
    public long time;
    public int uid;
    public int txQuality;
    public int rxQuality;
}
