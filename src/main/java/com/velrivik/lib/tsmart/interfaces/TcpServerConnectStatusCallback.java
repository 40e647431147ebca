package com.velrivik.lib.tsmart.interfaces;

/**
 * Reports changes in the TCP server connection together with the host and port in use.
 */
public interface TcpServerConnectStatusCallback {

    /**
     * 该方法用户监听和服务端的连接状态
     * @param status true为连接正常，false为连接不正常
     * @param host 服务器地址
     * @param port 服务器端口
     */
    void onStatusChanged(boolean status, String host, int port);
}
