/*
 * Sends log lines to Android's Log. The static i goes through a Printer for the default tag, while
 * the static w and e write straight to Log without formatting. A Printer keeps one tag and runs
 * each message through format before logging, so a bad pattern or a missing argument still logs
 * the raw message instead of throwing.
 */
package cn.lorrolor.network.imInf.utils.NLogger;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logger facade of the SDK: NLogger.i/w/e log under the default tag, NLogger.t(tag) gives a printer
 * for one tag whose i/d/e take a format with %s arguments and json pretty-prints a JSON text.
 */
public class NLogger {

    private static final String TAG = "NLogger";

    public static Printer t(String tag) {
        return new Printer(tag);
    }

    public static void i(String message, Object... args) {
        t(TAG).i(message, args);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static class Printer {

        private final String tag;

        Printer(String tag) {
            // A null tag falls back to the default tag, so Log never gets a null tag.
            this.tag = tag == null ? TAG : tag;
        }

        public void i(String message, Object... args) {
            Log.i(tag, format(message, args));
        }

        public void d(String message, Object... args) {
            Log.d(tag, format(message, args));
        }

        public void e(String message, Object... args) {
            Log.e(tag, format(message, args));
        }

        public void json(String json) {
            String text = json;
            try {
                // Only text that starts with { or [ after trimming is parsed and re-indented by
                // two spaces; any other text is logged as it is, and null is logged as "null" by
                // String.valueOf.
                if (json != null && json.trim().startsWith("{")) {
                    text = new JSONObject(json).toString(2);
                } else if (json != null && json.trim().startsWith("[")) {
                    text = new JSONArray(json).toString(2);
                }
            } catch (JSONException e) {
                // A parse failure logs the original text with a prefix rather than throwing.
                text = "Invalid Json: " + json;
            }
            Log.d(tag, String.valueOf(text));
        }

        private static String format(String message, Object... args) {
            // With no arguments nothing is formatted, so format("50%") gives "50%" instead of
            // failing on the lone %.
            if (message == null || args == null || args.length == 0) {
                return String.valueOf(message);
            }
            try {
                return String.format(message, args);
            } catch (RuntimeException e) {
                return message;
            }
        }
    }
}
