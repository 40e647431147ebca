package com.velrivik.lib.tsmart.interfaces;

import com.google.gson.JsonObject;
import com.velrivik.lib.tsmart.entity.InfoPush;
import com.velrivik.lib.tsmart.entity.InfoPushShareDevice;

/**
 * Receives messages pushed by the TCP server, sorted into device sharing, general notices and
 * other push types.
 */
public interface TcpServerPushCallback {

    /**
     * 设备分享通知
     *
     * @param ipushShareDevice 分享数据信息
     */
    void shareDevice(InfoPushShareDevice ipushShareDevice);

    /**
     * 通用性消息通知 例如随机码推送
     *
     * @param recMessage 消息内容
     */
    void notices(JsonObject recMessage);

    /**
     * 该方法已经通用指令，用于一些定制化需求
     *
     * @param recMessage 消息内容
     */
    void otherPush(InfoPush<JsonObject> recMessage);
}
