/*
 * Mutable data point with index i, value text v and type code t. It is created through
 * newTBAttribute and filled by setters, as getPoints in ITVTools does; toString is for logging.
 */
package com.velrivik.lib.itv;

/**
 * 设备数据点: 序号 i，值 v，类型 t（DataTypeEnum.getValue()）。
 */
public class TBAttribute {

    private int i;
    private String v;
    private int t;

    public static TBAttribute newTBAttribute() {
        return new TBAttribute();
    }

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

    @Override
    public String toString() {
        return "TBAttribute{i=" + i + ", v='" + v + "', t=" + t + '}';
    }
}
