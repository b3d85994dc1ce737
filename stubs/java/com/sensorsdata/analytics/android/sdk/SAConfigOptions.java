/*
 * Stand-in for Sensors Analytics (com.sensorsdata.analytics.android.sdk), SAConfigOptions: the
 * options the app starts the SDK with. Nothing is sent anywhere, so nothing here is kept.
 */
package com.sensorsdata.analytics.android.sdk;

public class SAConfigOptions {
    public SAConfigOptions(String serverUrl) {
    }

    public SAConfigOptions setAutoTrackEventType(int eventType) {
        return this;
    }

    public SAConfigOptions enableLog(boolean enable) {
        return this;
    }

    public SAConfigOptions enableVisualizedAutoTrack(boolean enable) {
        return this;
    }
}
