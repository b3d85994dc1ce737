package com.b.a;

import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.Printer;

/**
 * Stand-in: the obfuscated name under which the code calls orhanobut Logger 2.2.0's {@code Logger}.
 * Every call hands on to the real, served library.
 */
public final class e {
    private e() {
    }

    /** {@code Logger.t(tag)}. */
    public static P a(String tag) {
        return new P(Logger.t(tag));
    }

    /** {@code Logger.d(message, args)}. */
    public static void a(String message, Object... args) {
        Logger.d(message, args);
    }

    /** {@code Logger.clearLogAdapters()}. */
    public static void a() {
        Logger.clearLogAdapters();
    }

    /** {@code Logger.addLogAdapter(adapter)}. */
    public static void a(LogAdapter adapter) {
        Logger.addLogAdapter(adapter);
    }

    /** The tagged printer as the code calls it. */
    public static final class P {
        private final Printer printer;

        P(Printer printer) {
            this.printer = printer;
        }

        /** {@code Printer.d(message, args)}. */
        public void a(String message, Object... args) {
            printer.d(message, args);
        }

        /** {@code Printer.d(Object)}. */
        public void a(Object object) {
            printer.d(object);
        }

        /** {@code Printer.e(message, args)}. */
        public void b(String message, Object... args) {
            printer.e(message, args);
        }
    }
}
