package com.velrivik.lib.mina.socket;

import com.velrivik.lib.mina.socket.impl.TcpClient;

import java.util.Map;

/**
 * TCP客户端管理，每个 ip_port 一个连接。
 */
public interface IMinaSocket {

    /**
     * 设置数据接收回调
     */
    void setProcessPayload(ReceiveDataCallback callback);

    /**
     * 设置连接状态回调
     */
    void setConnectCallback(TcpConnectCallback callback);

    /**
     * 连接服务器，已连接时直接返回0。
     *
     * @param timeout 连接超时（毫秒）
     * @param tls     是否使用TLS（需要初始化时传入SSLContext）
     * @return 0 成功，259 连接失败
     */
    int connect(String ip, int port, long timeout, boolean tls);

    /**
     * @return 该地址的客户端，未连接过时为null
     */
    TcpClient getTcpClient(String ip, int port);

    /**
     * @return 所有客户端，key 为 ip_port
     */
    Map<String, TcpClient> getTcpClients();

    /**
     * 断开连接并移除该客户端
     */
    void disconnect(String ip, int port);
}
