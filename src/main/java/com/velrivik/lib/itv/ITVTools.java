/*
 * Encodes lists of data points into a flat byte layout and back, and renders the encoded bytes as
 * hex or Base64 text. parseHex and parseBase64 both go through toBytes. getPoints is the reverse
 * and rebuilds TBAttribute objects from the bytes.
 */
package com.velrivik.lib.itv;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据点的二进制编码，每个数据点: i(1) | t(1) | 值长度(2, 大端) | 值。
 * BYTE 的值为一个字节，VARCHAR 为 UTF-8 文本。
 */
public class ITVTools {

    public static String parseHex(List<TBAttribute> attributes) {
        return Tools.bytesToHexString(toBytes(attributes));
    }

    public static String parseBase64(List<TBAttribute> attributes) {
        return Base64Util.encode(toBytes(attributes));
    }

    /**
     * 解析二进制数据点；数据不完整时返回已解析的部分。
     */
    public static List<TBAttribute> getPoints(byte[] data) {
        List<TBAttribute> list = new ArrayList<>();
        int pos = 0;
        while (data != null && pos + 4 <= data.length) {
            // The value length is read big endian from bytes 2 and 3; e.g. 0x00 0x05 gives 5, so
            // this point spans 4 + 5 = 9 bytes.
            int len = ((data[pos + 2] & 0xFF) << 8) | (data[pos + 3] & 0xFF);
            if (pos + 4 + len > data.length) {
                break;
            }
            TBAttribute attribute = TBAttribute.newTBAttribute();
            attribute.setI(data[pos] & 0xFF);
            attribute.setT(data[pos + 1] & 0xFF);
            // A BYTE point becomes its unsigned decimal text only when its length is exactly 1;
            // e.g. 0xFF gives "255". Any other type or length is decoded as UTF-8 text.
            if (attribute.getT() == DataTypeEnum.BYTE.getValue() && len == 1) {
                attribute.setV(String.valueOf(data[pos + 4] & 0xFF));
            } else {
                attribute.setV(new String(data, pos + 4, len, StandardCharsets.UTF_8));
            }
            list.add(attribute);
            pos += 4 + len;
        }
        return list;
    }

    private static byte[] toBytes(List<TBAttribute> attributes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (TBAttribute attribute : attributes) {
            byte[] value;
            if (attribute.getT() == DataTypeEnum.BYTE.getValue()) {
                // BYTE values must be decimal text, or parseInt throws NumberFormatException. The
                // cast keeps the low 8 bits, so 255 becomes 0xFF and 256 becomes 0x00.
                value = new byte[]{(byte) Integer.parseInt(attribute.getV())};
            } else {
                value = attribute.getV() == null ? new byte[0] : attribute.getV().getBytes(StandardCharsets.UTF_8);
            }
            // write(int) keeps only the low 8 bits of i and t. The length is written high byte
            // first, keeping its low 16 bits; e.g. 300 gives 0x01 0x2C.
            out.write(attribute.getI());
            out.write(attribute.getT());
            out.write(value.length >> 8);
            out.write(value.length);
            out.write(value, 0, value.length);
        }
        return out.toByteArray();
    }
}
