/*
 * Generic Gson target for a message push: infoType selects the kind, and T is the shape of data
 * for that kind, such as InfoPushShareDevice.
 */
package com.velrivik.lib.tsmart.entity;

/**
 * 消息推送（cmd 37）: {infoType, data}。infoType: 1 设备分享，6 通知，7 账号删除。
 */
public class InfoPush<T> {

    private int infoType;
    private T data;

    public int getInfoType() {
        return infoType;
    }

    public void setInfoType(int infoType) {
        this.infoType = infoType;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
