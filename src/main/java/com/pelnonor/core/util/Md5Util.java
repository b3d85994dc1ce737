/*
 * Computes MD5 digests as 32-character lowercase hex via HexUtil.toHex, from a UTF-8 string, a
 * byte array, or a file read in 4096-byte blocks. The string and byte methods wrap any failure in
 * a RuntimeException, while the file method prints the error and returns null.
 */
package com.pelnonor.core.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

public class Md5Util {
    public static String getStringMD5(final String text) {
        // Null, empty or whitespace-only text returns null instead of a digest.
        if (text == null || text.trim().length() < 1) {
            return null;
        }
        try {
            return getMD5(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getMD5(final byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            return HexUtil.toHex(digest);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public static String getStreamMD5(String filename) {
        BufferedInputStream in = null;

        try {
            MessageDigest digester = MessageDigest.getInstance("MD5");
            byte[] bytes = new byte[4096];
            int byteCount;
            in = new BufferedInputStream(new FileInputStream(filename));
            // The loop stops at end of stream, where read returns -1.
            while ((byteCount = in.read(bytes)) > 0) {
                digester.update(bytes, 0, byteCount);
            }
            in.close();
            byte[] digest = digester.digest();
            return HexUtil.toHex(digest);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Closing here as well releases the stream when an exception skipped the close above.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Reached only after an exception, because the success path returns inside the try.
        return null;
    }
}
