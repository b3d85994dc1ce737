/*
 * Gathers the app's log files and zips them into the log base directory under a name built from
 * user type, user id, optional sequence number and timestamp; it also deletes files. The
 * zipAppLogsToFile overloads return the archive File, or null on failure. The
 * zipAppLogsToFileQiNiu overloads also build a key path and its MD5, put the MD5 in the file name,
 * and return the file and key in a map. The shorter overloads pass getAppLogsPath's listing, and
 * sequence 0 when none is given, to the four-argument versions.
 */
package com.pelnonor.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LogFiles {
    /**
     * These equal the literal "file" and "key" entries put in the QiNiu result map, but those
     * methods use the literals, not these fields.
     */
    public static String QI_NIU_FILE = "file";
    public static String QI_NIU_KEY = "key";

    /**
     * Reads "teacher_id" for teachers and "user_id" otherwise; an unset key gives an empty string.
     */
    public static String getUserId(Context context, boolean isTeacher) {
        String tag = "";
        if (isTeacher) {
            tag = (String) PreferenceUtils.get(context, "teacher_id", "");
        } else {
            tag = (String) PreferenceUtils.get(context, "user_id", "");
        }
        return tag;
    }

    public static File zipAppLogsToFile(Context context, boolean isTeacher) {
        return zipAppLogsToFile(context, getAppLogsPath(context), isTeacher, 0);
    }

    public static HashMap<String, Object> zipAppLogsToFileQiNiu(Context context, boolean isTeacher) {
        return zipAppLogsToFileQiNiu(context, getAppLogsPath(context), isTeacher, 0);
    }

    public static HashMap<String, Object> zipAppLogsToFileQiNiu(Context context, boolean isTeacher, int sequenceId) {
        return zipAppLogsToFileQiNiu(context, getAppLogsPath(context), isTeacher, sequenceId);
    }

    public static File zipAppLogsToFile(Context context, boolean isTeacher, int sequenceId) {
        return zipAppLogsToFile(context, getAppLogsPath(context), isTeacher, sequenceId);
    }

    /**
     * buffs is null when the log directory path was null; any exception while zipping is swallowed
     * and null is returned.
     */
    public static File zipAppLogsToFile(Context context, Collection<File> buffs, boolean isTeacher, int sequenceId) {
        String filePathName = null;
        String logPath = FileUtil.getLogBasePath(context);
        CharSequence ts = DateFormat.format("yyyyMMddHHmmss", System.currentTimeMillis());
        String userId =  getUserId(context, isTeacher);
        String uTag = getUserTypeStr(isTeacher);
        // A sequenceId of 0 or below is left out of the name; otherwise it follows the user id, so
        // sequence 3 for student 42 gives AStudent_42_3_<14-digit ts>.zip.
        if(sequenceId <= 0) {
            filePathName = String.format("%s/A%s_%s_%s.zip", logPath, uTag, userId, ts);
        } else {
            filePathName = String.format("%s/A%s_%s_%d_%s.zip", logPath, uTag, userId, sequenceId, ts);
        }
        File targetLogZip = null;
        try {
            targetLogZip = new File(filePathName);
            ZipUtil.zipFiles(buffs, targetLogZip);
        } catch (Exception e) {
            targetLogZip = null;
        }
        return targetLogZip;
    }

    public static HashMap<String, Object> zipAppLogsToFileQiNiu(Context context, Collection<File> buffs, boolean isTeacher, int sequenceId) {
        String filePathName = null;
        String logPath = FileUtil.getLogBasePath(context);
        String userId =  getUserId(context, isTeacher);
        String uTag = getUserTypeStr(isTeacher);
        File targetLogZip = null;
        StringBuilder kValue = new StringBuilder();
        String md5Value = "";
        // Twelve characters, yyMMddHHmmss. Characters 0-3 (year and month) and 4-5 (day) become
        // the two folder levels of the key.
        CharSequence ts = DateFormat.format("yyMMddHHmmss", System.currentTimeMillis());

        if(sequenceId <= 0) {
            kValue.append("app/log/" + ts.subSequence(0, 4) + "/" + ts.subSequence(4, 6) + "/" +
                    "A" + uTag + "_" + userId + "_" + ts);
            try {
                // The MD5 is taken over the key before the "_md5.zip" suffix is added. If hashing
                // throws, the empty string is used in both the file name and the key.
                md5Value = Md5Util.getStringMD5(kValue.toString());
            } catch (Exception e) {

            }
            filePathName = String.format("%s/A%s_%s_%s_%s.zip", logPath, uTag, userId, ts, md5Value);
        } else {
            kValue.append("app/log/" + ts.subSequence(0, 4) + "/" + ts.subSequence(4, 6) + "/" +
                    "A" + uTag + "_" + sequenceId + "_" + userId + "_" + ts);
            try {
                md5Value = Md5Util.getStringMD5(kValue.toString());
            } catch (Exception e) {

            }
            // Here the sequence comes before the user id, unlike the plain zip method, and the
            // name ends with the MD5, so sequence 3 for student 42 gives
            // AStudent_3_42_<ts>_<md5>.zip.
            filePathName = String.format("%s/A%s_%d_%s_%s_%s.zip", logPath, uTag, sequenceId, userId, ts, md5Value);
        }
        try {
            targetLogZip = new File(filePathName);
            ZipUtil.zipFiles(buffs, targetLogZip);
        } catch (Exception e) {
            targetLogZip = null;
        }
        // Completes the key so it ends like the file name. The map still carries the key when
        // zipping failed and the "file" entry is null.
        kValue.append("_").append(md5Value).append(".zip");
        HashMap<String, Object> map = new HashMap<>();
        map.put("file", targetLogZip);
        map.put("key", kValue.toString());
        return map;
    }

    public static List<File> getAppLogsPath(Context context) {
        String logPath = FileUtil.getLogBasePath(context);
        return getAppLogsPathList(logPath);
    }

    /**
     * Returns null only when logPath is null, since new File(null) throws NullPointerException; a
     * missing or empty directory gives an empty list.
     */
    public static List<File> getAppLogsPathList(String logPath) {
        File brokerLogPath;
        File[] logFiles = null;
        try {
            brokerLogPath = new File(logPath);
        } catch (NullPointerException e) {
            return null;
        }

        if (brokerLogPath.exists()) {
            logFiles = brokerLogPath.listFiles();
        }

        List<File> filterLogFiles = new ArrayList<>();

        if (logFiles != null && logFiles.length > 0) {
            for (int i = 0; i < logFiles.length; i++) {
                // Skipping .zip entries keeps earlier archives, which are written to this same
                // directory, out of the next archive.
                if(!logFiles[i].getAbsolutePath().endsWith(".zip")) {
                    filterLogFiles.add(logFiles[i]);
                }
            }
            return filterLogFiles;
        }
        return filterLogFiles;
    }

    public static void dropFile(String name) {
        if(null != name) {
            File targetFile = new File(name);
            targetFile.delete();
        }
    }

    public static void dropFile(File file) {
        if(null != file) {
            file.delete();
        }
    }

    public static String getUserTypeStr(boolean isTeacher) {
        String uType = isTeacher ? "Teacher" : "Student";
        return uType;
    }
}
