/*
 * zipFiles opens one output stream and hands each top-level item to zipFile. zipFile recurses
 * through folders and builds entry names from the path below the top-level item.
 */
package com.pelnonor.core.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files and folders into one zip.
 */
public class ZipUtil {

    /**
     * Each file goes in under its own name, each folder with its contents under the folder's
     * name.
     */
    public static void zipFiles(Collection<File> files, File zipFile) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File file : files) {
                zipFile(file, file.getName(), out);
            }
        }
    }

    /**
     * A folder gets no entry of its own unless it is empty or can't be listed; then it gets a
     * single name ending in "/". A folder log holding a.txt yields only log/a.txt. Two items with
     * the same entry name make putNextEntry throw a ZipException.
     */
    private static void zipFile(File file, String entryName, ZipOutputStream out) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                out.putNextEntry(new ZipEntry(entryName + "/"));
                out.closeEntry();
                return;
            }
            for (File child : children) {
                zipFile(child, entryName + "/" + child.getName(), out);
            }
            return;
        }
        out.putNextEntry(new ZipEntry(entryName));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}
