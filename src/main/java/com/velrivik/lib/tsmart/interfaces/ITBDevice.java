/*
 * A cloud device with its ids. It receives decoded data point pushes through
 * notifyDataPointUpdate.
 */
package com.velrivik.lib.tsmart.interfaces;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;

/**
 * 云端设备。
 */
public interface ITBDevice {

    String getDeviceId();

    String getDeviceUid();

    String getProductId();

    /**
     * 收到设备数据点推送（cmd 52）
     */
    void notifyDataPointUpdate(List<TBAttribute> attributes);
}
