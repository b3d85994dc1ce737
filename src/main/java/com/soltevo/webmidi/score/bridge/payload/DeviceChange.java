package com.soltevo.webmidi.score.bridge.payload;

import com.soltevo.webmidi.score.core.JsonMessage;

/**
 * The page's notice that its input device changed.
 */
public final class DeviceChange extends JsonMessage {
}
