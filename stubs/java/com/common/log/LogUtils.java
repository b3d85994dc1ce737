/*
 * Replacement for the logger look-alike com.common.log.LogUtils: a thin facade over orhanobut
 * Logger 2.2.0 (d/i(tag, message) log the message under the tag).
 */
package com.common.log;

import com.orhanobut.logger.Logger;

public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String message) {
        Logger.t(tag).d(message);
    }

    public static void i(String tag, String message) {
        Logger.t(tag).i(message);
    }
}
