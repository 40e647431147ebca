/*
 * Converts between hex text and byte arrays; the output has two uppercase digits per byte.
 */
package com.velrivik.lib.itv;

public class Tools {

    /**
     * "0A1b" -> {0x0A, 0x1B}；奇数长度时最后一个字符忽略。
     */
    public static byte[] hexStringToBytes(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // Integer.parseInt throws NumberFormatException on a pair that is not hex digits.
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * A null array throws NullPointerException in the loop below.
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
