/*
 * Alarm item adding two int fields, serialized as "delay" and "lost".
 */
package com.pelnonor.core.messaging.model;

import com.google.gson.annotations.SerializedName;

public class DelayLossAlarm extends AlarmItem {

    @SerializedName("delay")
    public int delay;

    @SerializedName("lost")
    public int lost;

}
