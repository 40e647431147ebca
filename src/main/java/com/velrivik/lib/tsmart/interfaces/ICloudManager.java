/*
 * Contract for the cloud session. It takes the user and device lookups from the app, logs in and
 * out with the user's token, and subscribes or unsubscribes common and per-device topics.
 */
package com.velrivik.lib.tsmart.interfaces;

import java.util.List;

/**
 * 云端会话管理接口。
 */
public interface ICloudManager {

    /**
     * 设置用户信息（登录token、账号）
     */
    void setUserManager(IUserManager userManager);

    /**
     * 设置设备查找接口，用于分发数据点推送
     */
    void setDeviceManager(IDeviceManager deviceManager);

    /**
     * 用token登录云端
     */
    void cloudLogin();

    /**
     * 云端登出
     */
    void cloudLogout();

    /**
     * 云端是否登录
     */
    boolean isCloudLogin();

    /**
     * token 更新后重新登录
     */
    void onTokenUpdate();

    void subscribeCommonTopics();

    void subscribeDeviceTopics(List<ITBDevice> devices);

    /**
     * There are two forms, taking either the device object or its uid, to remove one device's
     * topics.
     */
    void unSubscribeDeviceTics(ITBDevice device);

    void unSubscribeDeviceTics(String deviceUid);

    String getClientId();
}
