/*
 * Replacement for the logger look-alike com.logging.printer.TagLogger: a thin facade over
 * orhanobut Logger 2.2.0 (tag(tag) is Logger.t(tag); formatted messages go to d/i/e, objects to
 * d(Object)).
 */
package com.logging.printer;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

public final class TagLogger {

    private TagLogger() {
    }

    /** A printer that logs under this tag. */
    public static Tagged tag(String tag) {
        return new Tagged(Logger.t(tag));
    }

    /** Logs a message under the default tag. */
    public static void logMessage(String message) {
        Logger.d(message);
    }

    /** The tagged printer as the callers use it. */
    public static final class Tagged {
        private final Printer printer;

        Tagged(Printer printer) {
            this.printer = printer;
        }

        public void print(Object object) {
            printer.d(object);
        }

        public void printf(String message, Object... args) {
            printer.d(message, args);
        }
    }
}
