/*
 * Sends each log line to logcat and, when a log folder is set, appends it with a timestamp and a
 * one-letter level to a file named by the current day, so each day starts a new file. isLoggable
 * filters by priority before log runs, and log creates the folder when needed and opens and closes
 * the file for every line.
 */
package com.pelnonor.pandalibrary.common.utils;

import android.util.Log;

import com.orhanobut.logger.LogAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logger adapter that appends every line to app_<yyyyMMdd>.log in the configured folder (the
 * folder whose files the log upload zips) and echoes it to logcat. Debug and verbose lines are
 * kept only when the config says debug.
 */
public class FileLogTree implements LogAdapter {
    private final LogConfig config;
    /**
     * SimpleDateFormat is not thread-safe. Because log is synchronized, these shared formatters
     * and the appends to one file stay in order.
     */
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogTree(LogConfig config) {
        this.config = config;
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        // With debug on, every priority passes. Otherwise only INFO and above pass, because
        // VERBOSE (2) and DEBUG (3) are not greater than Log.DEBUG.
        return config.isDebug() || priority > Log.DEBUG;
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        Log.println(priority, tag == null ? "" : tag, message);
        // With no folder set, the line reaches logcat only.
        if (config.getLogPath() == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(config.getLogPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, "app_" + dayFormat.format(now) + ".log");
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.append(timeFormat.format(now)).append(' ').append(level(priority)).append('/')
                    .append(tag).append(": ").append(message).append('\n');
        } catch (IOException e) {
            Log.e("FileLogTree", "write failed", e);
        }
    }

    private static String level(int priority) {
        switch (priority) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            default:
                return "A";
        }
    }
}
