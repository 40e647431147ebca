package com.velrivik.lib.itv;

/**
 * 数据点类型，getValue() 即数据点的 t。
 */
public enum DataTypeEnum {
    /**
     * 单字节无符号整数，v 为十进制文本
     */
    BYTE(1),
    /**
     * 字符串，v 为原文
     */
    VARCHAR(2);

    /**
     * The t code written as one byte in the ITVTools encoding.
     */
    private final int value;

    DataTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
