package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;

import javax.net.ssl.SSLContext;

/**
 * 创建并持有唯一的 IMinaSocket；init 之前 getMinaSocket 返回 null。
 */
public class MinaSocketFactory {

    private static IMinaSocket minaSocket;

    /**
     * @param readBufferSize 读缓冲区大小（字节）
     * @param writeTimeout   写超时（毫秒）
     * @param sslContext     为null时不使用TLS
     */
    public static void init(int readBufferSize, int writeTimeout, SSLContext sslContext) {
        // Each call makes a new MinaSocket. Clients held by the one before are not closed here.
        minaSocket = new MinaSocket(readBufferSize, writeTimeout, sslContext);
    }

    public static IMinaSocket getMinaSocket() {
        return minaSocket;
    }
}
