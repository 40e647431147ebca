package com.velrivik.lib.tsmart.tcp.other;

/**
 * 更新SerialManager接口
 */
public interface ISerialManager {
    /**
     * 获取最新的发送和返回命令包的包序号。
     *
     * @return serial通信包序号
     */
    public String getSerial();


    /**
     * 更新serial到cloud的通信包序号中。
     *
     * @param serial package serial
     */
    public void updateSerial(String serial);
}
