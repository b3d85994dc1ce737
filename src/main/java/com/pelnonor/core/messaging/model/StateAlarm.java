/*
 * Alarm item adding one int field, serialized as "state".
 */
package com.pelnonor.core.messaging.model;

import com.google.gson.annotations.SerializedName;

public class StateAlarm extends AlarmItem {
    @SerializedName("state")
    public int state;
}
