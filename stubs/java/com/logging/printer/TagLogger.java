/*
 * Replacement for the logger look-alike com.logging.printer.TagLogger: the facade
 * com.logging.core.Logger2 over orhanobut Logger 2.2.0, under this name, with logMessage.
 */
package com.logging.printer;

import com.orhanobut.logger.Logger;

public final class TagLogger extends com.logging.core.Logger2 {

    /** Logs a message under the default tag. */
    public static void logMessage(String message) {
        Logger.d(message);
    }
}
