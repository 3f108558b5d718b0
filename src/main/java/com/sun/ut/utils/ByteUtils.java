/*
 * Converts a short to two big-endian bytes and back.
 */
package com.sun.ut.utils;

/**
 * Big-endian conversions between shorts and bytes.
 */
public class ByteUtils {

    public static byte[] convert(short s) {
        return new byte[] { (byte) (s >> 8), (byte) s };
    }

    /**
     * Masking with 0xff stops sign extension, so bytes 0xFF, 0x80 give -128.
     */
    public static short toShort(byte[] b) {
        return (short) (((b[0] & 0xff) << 8) | (b[1] & 0xff));
    }
}
