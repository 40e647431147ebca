package com.velrivik.lib.tsmart.tcp.send;

/**
 * Timeouts and intervals are in milliseconds; the callers compare them with currentTimeMillis and
 * pass them to Thread.sleep.
 */
public interface IRequestConfig {
    /**
     * 设置超时时间
     *
     * @param timeOutTime 超时时间
     */
    void setTimeoutTime(int timeOutTime);

    /**
     * 获取超时时间
     *
     * @return 超时时间
     */
    int getTimeout();

    /**
     * 设置重试次数
     *
     * @param count 重试次数
     */
    void setRequestCount(int count);

    /**
     * 获取重试次数
     *
     * @return 重试次数
     */
    int getRequestCount();

    /**
     * 设置重试时间间隔
     *
     * @param intervalTime 间隔时间
     */
    void setIntervalTime(int intervalTime);

    /**
     * 获取重试时间间隔
     *
     * @return 间隔时间
     */
    int getIntervalTime();


    /**
     * 获取服务器url
     *
     * @return url
     */
    String getServerIp();

    void setServerIp(String serverIp);

    /**
     * 获取服务器端口号
     *
     * @return 端口号
     */
    int getServerPort();

    void setServerPort(int serverPort);

    /**
     * 设置通信类型
     *
     * @param type 类型
     */
    void setType(int type);

}
