/*
 * Gson target for a data point push: the device uid and its list of data points.
 */
package com.velrivik.lib.tsmart.entity;

import java.util.List;

/**
 * 数据点推送（cmd 52）: {status, uid, data:[{i,v,t}]}
 */
public class AttributePush {

    private String uid;
    private List<AttributeSend> data;

    public String getUid() {
        return uid;
    }

    public List<AttributeSend> getData() {
        return data;
    }
}
