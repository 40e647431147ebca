/*
 * Called by TcpClient when a session opens or closes.
 */
package com.velrivik.lib.mina.socket;

/**
 * TCP连接状态回调，ip与port为连接时使用的地址。
 */
public interface TcpConnectCallback {

    void onTcpConnect(String ip, int port);

    void onTcpDisConnect(String ip, int port);
}
