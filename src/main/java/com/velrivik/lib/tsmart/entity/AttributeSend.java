/*
 * Data point shape for JSON, with the same index, value text and type code as TBAttribute, as a
 * separate class without a factory or toString.
 */
package com.velrivik.lib.tsmart.entity;

/**
 * 数据点（Gson字段 i, v, t）。
 */
public class AttributeSend {

    /**
     * 数据点序号
     */
    private int i;
    /**
     * 值，BYTE 为十进制文本，VARCHAR 为字符串
     */
    private String v;
    /**
     * 数据类型，取值见 DataTypeEnum.getValue()
     */
    private int t;

    public int getI() {
        return i;
    }

    public void setI(int i) {
        this.i = i;
    }

    public String getV() {
        return v;
    }

    public void setV(String v) {
        this.v = v;
    }

    public int getT() {
        return t;
    }

    public void setT(int t) {
        this.t = t;
    }
}
