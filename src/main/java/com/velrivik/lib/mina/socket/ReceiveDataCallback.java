package com.velrivik.lib.mina.socket;

/**
 * 接收数据回调。每次回调只带一个完整的数据包: 'hd'(2) | length(2) | 包头 | 包体。
 */
public interface ReceiveDataCallback {

    /**
     * @param message 一个完整的数据包
     * @param ip      对端IP（与连接时使用的IP相同）
     * @param port    对端端口
     */
    void progressMessage(byte[] message, String ip, int port);
}
