package com.ralvofen.system;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Conversions between the logger's byte fields and Java values. Multi-byte integers are
 * big-endian and unsigned.
 */
public class ByteArray {

    /**
     * Two uppercase hex digits per byte, joined by the separator: {0xCA, 0x01} with " " gives
     * "CA 01".
     */
    public static String toHexString(byte[] bytes, String separator) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                result.append(separator);
            }
            result.append(String.format("%02X", bytes[i] & 0xFF));
        }
        return result.toString();
    }

    public static String toHexString(byte[] bytes, int offset, int length) {
        byte[] span = new byte[length];
        System.arraycopy(bytes, offset, span, 0, length);
        return toHexString(span, " ");
    }

    /**
     * The field's ASCII characters up to the first 0 byte or the end of the field.
     */
    public static String toIA5String(byte[] data, int offset, int length) {
        return decode(data, offset, offset + length, StandardCharsets.US_ASCII);
    }

    /**
     * The text from start up to the first 0 byte or the field's end.
     */
    private static String decode(byte[] data, int start, int fieldEnd, Charset charset) {
        int end = start;
        while (end < fieldEnd && data[end] != 0) {
            end++;
        }
        return new String(data, start, end - start, charset);
    }

    public static byte[] fromIA5String(String value) {
        return value.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * Four bytes of unsigned seconds since the epoch.
     */
    public static TimeReal toTimeReal(byte[] data, int offset) {
        return new TimeReal(toUInt32(data, offset, 4));
    }

    public static byte[] fromTimeReal(TimeReal value) {
        long ticks = value.getTicks();
        return new byte[] {(byte) (ticks >> 24), (byte) (ticks >> 16), (byte) (ticks >> 8), (byte) ticks};
    }

    public static int toUInt8(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    public static int toUInt16(byte[] data, int offset) {
        return (int) toUInt32(data, offset, 2);
    }

    public static byte[] fromUInt16(int value) {
        return new byte[] {(byte) (value >> 8), (byte) value};
    }

    /**
     * Reads size bytes (2 to 4) as one unsigned number.
     */
    public static long toUInt32(byte[] data, int offset, int size) {
        long value = 0;
        for (int i = offset; i < offset + size; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    /**
     * data[offset] names the code page (a Codepages id); the next length - 1 bytes are text in it,
     * up to the first 0 byte.
     */
    public static String toString(byte[] data, int offset, int length) {
        // An unset or unknown code page byte reads in the first code page of the list.
        Codepage codepage = Codepages.get(Math.max(Codepages.getPosition(toUInt8(data, offset)), 0));
        return decode(data, offset + 1, offset + length, Charset.forName(codepage.Name));
    }
}
