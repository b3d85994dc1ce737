package com.pelnonor.core.util;

import android.content.Context;

import java.io.File;
import java.util.List;

/**
 * Where the app keeps its log files, and their removal.
 */
public class FileUtil {

    /**
     * The log folder, created if missing: "log" under the app's external files folder, or under
     * its internal files folder when there is no external storage.
     */
    public static String getLogBasePath(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        File logDir = new File(base, "log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        return logDir.getAbsolutePath();
    }

    /**
     * The file the A/V engine writes its log to, inside the log folder so that it is uploaded
     * with the other logs.
     */
    public static String getAgoraLogPath(Context context) {
        return getLogBasePath(context) + File.separator + "agora-rtc.log";
    }

    /**
     * Deletes, under dirPath and its sub-folders, the files whose extension is in extensions.
     * Returns false when dirPath is no folder or a file could not be deleted.
     */
    public static boolean deleteFile(String dirPath, List<String> extensions) {
        File dir = new File(dirPath);
        if (!dir.isDirectory()) {
            return false;
        }
        boolean allDeleted = true;
        File[] files = dir.listFiles();
        if (files == null) {
            return true;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                allDeleted &= deleteFile(file.getAbsolutePath(), extensions);
            } else if (hasExtension(file.getName(), extensions)) {
                allDeleted &= file.delete();
            }
        }
        return allDeleted;
    }

    private static boolean hasExtension(String name, List<String> extensions) {
        int dot = name.lastIndexOf('.');
        return dot >= 0 && extensions.contains(name.substring(dot + 1));
    }
}
