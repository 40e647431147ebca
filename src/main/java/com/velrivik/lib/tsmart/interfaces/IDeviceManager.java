package com.velrivik.lib.tsmart.interfaces;

/**
 * 由应用提供的设备查找接口。
 */
public interface IDeviceManager {

    /**
     * @return 该uid的设备，找不到时为null
     */
    ITBDevice findDeviceByDeviceUid(String uid);
}
