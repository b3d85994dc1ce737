/*
 * Alarm envelope whose list holds plain AlarmItem entries.
 */
package com.pelnonor.core.messaging.model;

public class AlarmReport extends AlarmEnvelope<AlarmItem> {
}
