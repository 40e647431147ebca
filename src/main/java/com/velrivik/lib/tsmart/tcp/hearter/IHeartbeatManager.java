package com.velrivik.lib.tsmart.tcp.hearter;

/**
 * 心跳定时器线程管理接口。可通过此接口打开心跳、关闭心跳、处理心跳响应。
 */
public interface IHeartbeatManager {
    /**
     * 启动用户心跳
     *
     * @param uid 用户id
     */
    void start(String uid);


    /**
     * 关闭心跳
     */
    void stop();


    /**
     * 收到服务器心跳响应，主要更新心跳计数
     *
     * @param ip   IP地址
     * @param port 端口号
     * @param result 收到心跳响应，需要复位心跳计数
     */
    public boolean updateCount(String ip, int port, int result);

}
