/*
 * A plain bean for one urine test item. The getters and setters read and write the three fields as
 * given, with no check that value stays within its listed levels.
 */
package iot.moershu.com.datalib.entity;

/**
 * 尿检结果的一项：index 为项目序号，value 为等级（0 正常 … 4 高，5 暂无数据），result 为显示的文字
 */
public class HealthIndex extends BaseEntity {

    private int index;
    private int value;
    private String result;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
