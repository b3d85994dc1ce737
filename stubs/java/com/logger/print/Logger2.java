/*
 * Replacement for the logger look-alike com.logger.print.Logger2: a thin facade over orhanobut
 * Logger 2.2.0 (tag(tag) is Logger.t(tag); formatted messages go to d/i/e, objects to d(Object)).
 */
package com.logger.print;

import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

public final class Logger2 {

    private Logger2() {
    }

    /** A printer that logs under this tag. */
    public static Tagged tag(String tag) {
        return new Tagged(Logger.t(tag));
    }

    /** The tagged printer as the callers use it. */
    public static final class Tagged {
        private final Printer printer;

        Tagged(Printer printer) {
            this.printer = printer;
        }

        public void print(String message, Object... args) {
            printer.d(message, args);
        }

        public void error(String message, Object... args) {
            printer.e(message, args);
        }
    }
}
