/*
 * Gson-mapped base alarm holding an event name, timestamp, description and int level, with five
 * constants naming levels 0 through 4.
 */
package com.pelnonor.core.messaging.model;

import com.google.gson.annotations.SerializedName;

public class AlarmItem {
    public static final int ALARM_LEVEL_HIDE = 0;
    public static final int ALARM_LEVEL_TIPS = 1;
    public static final int ALARM_LEVEL_WARNING = 2;
    public static final int ALARM_LEVEL_ERROR = 3;
    public static final int ALARM_LEVEL_CRASH = 4;

    @SerializedName("evt")
    public String event;

    @SerializedName("ts")
    public long timeStamp;

    @SerializedName("desc")
    public String desc;

    /**
     * Meant to hold one of the ALARM_LEVEL_ values, though the field accepts any int.
     */
    @SerializedName("level")
    public int level;
}
