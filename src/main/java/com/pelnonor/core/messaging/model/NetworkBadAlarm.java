/*
 * Alarm item adding three int fields, serialized as "netstat", "rxAvg" and "txAvg".
 */
package com.pelnonor.core.messaging.model;

import com.google.gson.annotations.SerializedName;

public class NetworkBadAlarm extends AlarmItem {
    @SerializedName("netstat")
    public int netstat;

    @SerializedName("rxAvg")
    public int rxAvg;

    @SerializedName("txAvg")
    public int txAvg;
}
