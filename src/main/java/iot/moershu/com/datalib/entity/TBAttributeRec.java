/*
 * One device data point: index, text value and type code, plus an unsigned 32-bit reading of the
 * value.
 */
package iot.moershu.com.datalib.entity;

/**
 * 设备的一个数据点：i 序号，v 值（文本），t 数据类型
 */
public class TBAttributeRec {

    private int i;
    private String v;
    private int t;

    public TBAttributeRec() {
    }

    public TBAttributeRec(int i, String v, int t) {
        this.i = i;
        this.v = v;
        this.t = t;
    }

    public int getI() {
        return i;
    }

    public String getV() {
        return v;
    }

    public int getT() {
        return t;
    }

    public String getValue() {
        return v;
    }

    /**
     * 值按十进制读出，作为无符号32位数
     */
    public long getAsUnsignedInt() {
        // The mask keeps the low 32 bits, so "-1" gives 4294967295; text that is not a decimal
        // number throws NumberFormatException.
        return Long.parseLong(v) & 0xFFFFFFFFL;
    }
}
