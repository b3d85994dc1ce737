/*
 * Turns numbers and byte arrays into lowercase hex, parses hex back into bytes, and lays hex out
 * in spaced rows. Primitive toHex calls go through toHexString, which picks nibbles using SHIFTS,
 * while the array form joins two digits per byte. Most tablify overloads hex-encode bytes first,
 * and all of them hand the text to a HexTablifier that cuts it into four-character groups.
 * restoreBytes reverses toHex(byte[]) and also accepts uppercase digits.
 */
package com.pelnonor.core.util;

import java.io.IOException;
import java.io.StringReader;

public class HexUtil
{

    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    // bit shifts for each nibble of a long, most significant first
    private static final int SHIFTS[] = { 60, 56, 52, 48, 44, 40, 36, 32, 28, 24, 20, 16, 12, 8, 4, 0 };

    /**
     * Inner, non-static class, so each tablify call has to create a HexUtil instance to build one.
     * bytesPerLine counts four-character groups per row, not bytes; the defaults are 8 groups, no
     * prefix and a newline suffix.
     */
    class HexTablifier
    {
        private int bytesPerLine = 8;

        private String prefix = "";

        private String suffix = "\n";

        public HexTablifier()
        {}

        public HexTablifier(int bytesPerLine)
        {
            this(bytesPerLine, "", "\n");
        }

        public HexTablifier(int bytesPerLine, String prefix, String suffix)
        {
            this.bytesPerLine = bytesPerLine;
            this.prefix = prefix;
            this.suffix = suffix;
        }

        public HexTablifier(int bytesPerLine, String prefix)
        {
            this(bytesPerLine, prefix, "\n");
        }

        /**
         * Keeps adding rows until appendLine reports the end of input; an IOException is swallowed
         * and the text built so far is returned.
         */
        public String format(String hex)
        {
            StringReader reader = new StringReader(hex);
            StringBuilder output = new StringBuilder(hex.length() * 2);
            try
            {
                while (appendLine(output, reader))
                    ;
            } catch (IOException e) {  }
            return output.toString();
        }

        /**
         * Reads up to four characters and appends them followed by a space. It returns false at
         * end of input or after a short last group, which stops the caller, and true after any
         * full group, even one that ends the input.
         */
        private boolean appendChunk(StringBuilder output, StringReader source) throws IOException
        {
            char buf[] = new char[4];
            int chars = source.read(buf);
            if (chars == -1)
                return false;

            output.append(buf, 0, chars);
            output.append(" ");

            return (chars == 4 ? true : false);
        }

        /**
         * Builds one row of up to bytesPerLine groups and appends it only if it is non-empty. With
         * 8 per row, ten digits give "0102 ", "0304 ", "05 ", so the row is "0102 0304 05 " and
         * the short group ends the loop. With exactly 32 digits, the next call reads nothing and
         * adds no empty row.
         */
        private boolean appendLine(StringBuilder output, StringReader source) throws IOException
        {
            StringBuilder line = new StringBuilder();
            boolean next = true;

            for (int i = 0; i < bytesPerLine; i++)
            {
                next = appendChunk(line, source);
                if (!next)
                {
                    break;
                }
            }

            if (line.length() > 0)
            {
                output.append(prefix);
                output.append(line);
                output.append(suffix);
            }

            return next;
        }


    }

    public static String tablify(byte[] bytes)
    {
        HexUtil util = new HexUtil();
        HexTablifier tablifier = util.new HexTablifier();
        String text = toHex(bytes);
        return tablifier.format(text);

    }

    public static String tablify(byte[] bytes, int bytesPerLine)
    {
        HexUtil util = new HexUtil();
        HexTablifier tablifier = util.new HexTablifier(bytesPerLine);
        String text = toHex(bytes);
        return tablifier.format(text);
    }


    public static String tablify(byte[] bytes, int bytesPerLine, String prefix)
    {
        HexUtil util = new HexUtil();
        HexTablifier tablifier = util.new HexTablifier(bytesPerLine, prefix);
        String text = toHex(bytes);
        return tablifier.format(text);

    }

    /**
     * Groups the given string as it is; its characters are not checked as hex.
     */
    public static String tablify(String hex, int bytesPerLine, String prefix, String suffix)
    {
        HexUtil util = new HexUtil();
        HexTablifier tablifier = util.new HexTablifier(bytesPerLine, prefix, suffix);
        return tablifier.format(hex);

    }

    /**
     * Emits the low digits nibbles of value, most significant first, and offset skips the upper
     * entries of SHIFTS. For a byte of -1, sign extension makes the long all ones; digits 2 gives
     * offset 14, which selects shifts 4 and 0, and the result is "ff".
     */
    private static String toHexString(long value, int digits)
    {
        StringBuilder stringBuilder = new StringBuilder(digits);
        int offset = 16 - digits;
        for (int i = 0; i < digits; i++)
        {
            int pos = (int) (value >> SHIFTS[i+offset] & 0xF);
            stringBuilder.append(HEX_CHARS[pos]);
        }

        return stringBuilder.toString();
    }

    public static String toHex(byte value)
    {
        return toHexString(value, 2);
    }

    public static String toHex(short value)
    {
        return toHexString(value, 4);
    }

    public static String toHex(int value)
    {
        return toHexString(value, 8);
    }

    public static String toHex(long value)
    {
        return toHexString(value, 16);
    }

    public static String toHex(byte[] data)
    {
        // A null array throws NullPointerException at data.length.
        return toHex(data, 0, data.length);

    }

    /**
     * Each byte adds two lowercase digits; a range past the array's end throws
     * ArrayIndexOutOfBoundsException from the indexing.
     */
    public static String toHex(byte[] data, int offset, int length)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = offset, end = offset + length; i < end; i++)
        {
            builder.append(toHex(data[i]));
        }
        return builder.toString();
    }


    /**
     * Decodes pairs of digits into bytes, ignores a trailing odd character, and returns null if
     * any pair holds a character that is not hex. For example, "0aFF" gives 0x0a and then 15<<4 +
     * 15 = 255, which is stored as byte -1.
     */
    public static byte[] restoreBytes(String hex)
    {
        byte[] buffer = new byte[hex.length()/ 2];
        for (int i = 0; i < buffer.length; i++) {
            int l = hexDigitValue(hex.charAt(i * 2));
            int r = hexDigitValue(hex.charAt(i * 2 + 1));
            if (l == -1 || r == -1) {
                return null;
            }
            buffer[i] = (byte) ((l << 4) + r);
        }
        return buffer;
    }

    /**
     * Maps 0-9, a-f and A-F to 0 through 15, and anything else to -1.
     */
    private static int hexDigitValue(char c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'a' && c <= 'f') {
            return c - 'a' + 10;
        } else if (c >= 'A' && c <= 'F') {
            return c - 'A' + 10;
        }else {
            return -1;
        }
    }
}
