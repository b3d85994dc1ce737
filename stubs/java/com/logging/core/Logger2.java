/*
 * Replacement for the logger look-alike com.logging.core.Logger2: a thin facade over orhanobut
 * Logger 2.2.0 (tag(tag), withTag(tag) is Logger.t(tag); formatted messages go to d/i/e, objects
 * to d(Object)). The other look-alikes (com.logging.*, com.logger.*, com.applog.core) extend it.
 */
package com.logging.core;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

public class Logger2 {

    protected Logger2() {
    }

    /** A printer that logs under this tag. */
    public static Tagged tag(String tag) {
        return new Tagged(Logger.t(tag));
    }

    /** A printer that logs under this tag. */
    public static Tagged withTag(String tag) {
        return new Tagged(Logger.t(tag));
    }

    /** The tagged printer as the callers use it. */
    public static final class Tagged {
        private final Printer printer;

        Tagged(Printer printer) {
            this.printer = printer;
        }

        public void log(String message, Object... args) {
            printer.d(message, args);
        }

        public void log(Object object) {
            printer.d(object);
        }

        public void logObject(Object object) {
            printer.d(object);
        }

        public void d(String message, Object... args) {
            printer.d(message, args);
        }

        public void debug(String message, Object... args) {
            printer.d(message, args);
        }

        public void debug(Object object) {
            printer.d(object);
        }

        public void debugFormat(String message, Object... args) {
            printer.d(message, args);
        }

        public void print(String message, Object... args) {
            printer.d(message, args);
        }

        public void print(Object object) {
            printer.d(object);
        }

        public void printf(String message, Object... args) {
            printer.d(message, args);
        }

        public void info(String message, Object... args) {
            printer.i(message, args);
        }

        public void error(String message, Object... args) {
            printer.e(message, args);
        }
    }
}
