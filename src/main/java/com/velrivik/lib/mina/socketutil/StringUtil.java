/*
 * Reads text and big-endian numbers out of received byte arrays and formats bytes as hex. It
 * returns a fallback value instead of throwing when the requested range does not fit.
 */
package com.velrivik.lib.mina.socketutil;

import java.nio.charset.StandardCharsets;

public class StringUtil {

    /**
     * 从 offset 开始取 length 个字节转为字符串；越界时返回""。
     */
    public static String bytesToString(byte[] data, int length, int offset) {
        // Only the offset and the end are checked, so length must be zero or more. US-ASCII turns
        // bytes above 0x7F into replacement characters.
        if (data == null || offset < 0 || offset + length > data.length) {
            return "";
        }
        return new String(data, offset, length, StandardCharsets.US_ASCII);
    }

    /**
     * 从 offset 开始读两个字节（大端）为无符号整数；越界时返回0。
     */
    public static int byte2Int(byte[] data, int offset) {
        if (data == null || offset < 0 || offset + 2 > data.length) {
            return 0;
        }
        // e.g. 0x01 0x2C at offset gives 300; the result is always between 0 and 65535.
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
