/*
 * Logging strategy that hands each message to an Android Handler, so file writes happen one at a
 * time on that handler's looper thread. LogFileHandler appends every message to baseDir/name_0.txt
 * and moves that file to name_1.txt once it grows past a byte limit. When it is built, it removes
 * those two files if they are older than five days and deletes every .zip file in the app log base
 * directory.
 */
package com.pelnonor.netdoctor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.orhanobut.logger.LogStrategy;
import com.pelnonor.core.util.FileUtil;
import com.pelnonor.pandalibrary.base.LibBaseApplication;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Calendar;

/**
 * 通过handler，执行日志文件的输出操作
 */
public class HandlerLogger implements LogStrategy {
    private final Handler handler;

    public HandlerLogger(Handler handler) {
        this.handler = handler;
    }

    /**
     * The priority becomes the message's what and the text its obj; the tag is dropped, so it
     * never reaches the file.
     */
    @Override
    public void log(int priority, String tag, String message) {
        Message msg = handler.obtainMessage(priority, message);
        handler.sendMessage(msg);
    }
    //获取文件的上次写入时间
    private static long lastModifiedMillis(File outgoingFile) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(outgoingFile.lastModified());
        return cal.getTimeInMillis();
    }

    /**
     * Messages are handled in order on the given looper, so handlers sharing one looper never
     * write concurrently.
     */
    static class LogFileHandler extends Handler {
        private final String logDir;
        private final int maxFileSize;
        private String fileName;

        public LogFileHandler(Looper looper, String logDir, String fileName, int maxBytes) {
            super(looper);
            this.logDir = logDir;
            this.maxFileSize = maxBytes;
            this.fileName = fileName;

            // Field initializers run before this body, so maxAgeDays is already 5 when these age
            // checks run; only slots 0 and 1 are checked because rotation never makes more.
            deleteExpiredFile(logDir, fileName, 0);
            deleteExpiredFile(logDir, fileName, 1);
            deleteZipFiles();
        }
        @Override
        public void handleMessage(Message msg) {
            String message = (String) msg.obj;
            File logFile = getLogFile(logDir, fileName);
            // A writer is opened in append mode for each message and closed after it, so nothing
            // is held open between messages.
            FileWriter writer = null;
            try {
                writer = new FileWriter(logFile, true);
                appendText(writer, message);
                writer.flush();
                writer.close();
            } catch (IOException e) {
                if (writer != null) {
                    try {
                        writer.flush();
                        writer.close();
                    } catch (Exception ignore) {
                    }
                }
            }
        }

        private void appendText(FileWriter fw, String text) throws IOException {
            fw.append(text);
        }

        /**
         * Rotation example with the 6 MiB limit NetworkDoctor passes: once net_0.txt exceeds
         * 6291456 bytes it is renamed to net_1.txt, replacing any older net_1.txt, and the
         * net_0.txt path is returned for a fresh file, so at most two files exist.
         */
        private File getLogFile(String baseDir, String baseFileName) {
            File dirFile = new File(baseDir);

            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }

            int outgoingFileId = 0;
            String path = String.format("%s/%s_%d.txt", baseDir, baseFileName, outgoingFileId);
            File outgoingFile = new File(path);

            if (outgoingFile.exists() && outgoingFile.length() > maxFileSize) {
                String outFileName = String.format("%s/%s_%d.txt", baseDir, baseFileName, 1);
                File outgoingFile2 = new File(outFileName);

                if (outgoingFile2.exists()) {
                    outgoingFile2.delete();
                }

                outgoingFile.renameTo(outgoingFile2);
                outgoingFile = new File(path);
            }

            return outgoingFile;
        }

        private void deleteExpiredFile(String baseDir, String baseFileName, int i) {
            String path = String.format("%s/%s_%d.txt", baseDir, baseFileName, i);

            try {
                File outgoingFile = new File(path);

                if (outgoingFile.exists()) {
                    long fileLastModifiedTime = lastModifiedMillis(outgoingFile);
                    long currentTime = System.currentTimeMillis();
                    long timeDiff = currentTime - fileLastModifiedTime;
                    // With maxAgeDays 5 this is 432000000 ms, which fits in the int product before
                    // it is widened to long.
                    long expireTime = maxAgeDays * 24 * 60 * 60 * 1000;

                    if (timeDiff > expireTime) {
                        outgoingFile.delete();
                    }
                }
            } catch (NullPointerException npe) {
                return;
            }
        }

        /**
         * Only the top level of the log base directory is scanned, and any file ending in .zip is
         * deleted; a NullPointerException while building the path skips the whole cleanup.
         */
        private void deleteZipFiles() {
            File zipFileDir;

            try {
                zipFileDir = new File(FileUtil.getLogBasePath(LibBaseApplication.getContext()));
            } catch (NullPointerException npe) {
                return;
            }

            File[] zipFiles = null;
            if (zipFileDir.exists()) {
                zipFiles = zipFileDir.listFiles();
            }

            if (zipFiles != null && zipFiles.length > 0) {
                for (File file : zipFiles) {
                    String suffix = ".zip";

                    if (file.getAbsolutePath().endsWith(suffix)) {
                        file.delete();
                    }
                }
            }
        }

        private int maxAgeDays = 5;

    }
}
