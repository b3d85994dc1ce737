/*
 * Alarm envelope of NetworkBadAlarm items, plus two public string constants.
 */
package com.pelnonor.core.messaging.model;

public class NetworkBadReport extends AlarmEnvelope<NetworkBadAlarm> {
    public static final String EVENT_NAME = "networkbad";
    public static final String EVENT_DESC = "网络变差";
}
