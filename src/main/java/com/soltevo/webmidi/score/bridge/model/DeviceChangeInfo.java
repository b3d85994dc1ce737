package com.soltevo.webmidi.score.bridge.model;

import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * The page's input device changed.
 */
public class DeviceChangeInfo extends JsonMessage {
}
