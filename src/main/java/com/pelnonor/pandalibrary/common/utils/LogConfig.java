package com.pelnonor.pandalibrary.common.utils;

/**
 * Settings for FileLogTree: the folder the log file goes to, and whether debug lines are kept.
 */
public class LogConfig {
    private String logPath;
    private boolean debug;

    public static LogConfig create() {
        return new LogConfig();
    }

    public LogConfig setLogPath(String logPath) {
        this.logPath = logPath;
        return this;
    }

    public LogConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public String getLogPath() {
        return logPath;
    }

    public boolean isDebug() {
        return debug;
    }
}
