/*
 * Stand-in for Sensors Analytics (com.sensorsdata.analytics.android.sdk), @SensorsDataInstrumented:
 * the marker its build plug-in put on methods where it injected auto-track calls. It changes nothing.
 */
package com.sensorsdata.analytics.android.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
public @interface SensorsDataInstrumented {
}
