/*
 * Keeps one TcpClient per "ip_port" key in a concurrent map. Each new client gets the callbacks
 * and settings current at the time it is created. connect reuses a live client, replaces a dead
 * one and returns the client's status code. disconnect removes a client and closes it. Callbacks
 * set later do not reach clients that already exist.
 */
package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.IMinaSocket;
import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * IMinaSocket 的实现，客户端按 ip_port 保存。
 */
class MinaSocket implements IMinaSocket {

    private final int readBufferSize;
    private final int writeTimeout;
    private final SSLContext sslContext;
    /**
     * Keyed by getKey; e.g. ip "x" and port 80 give "x_80".
     */
    private final Map<String, TcpClient> clients = new ConcurrentHashMap<>();
    private ReceiveDataCallback receiveDataCallback;
    private TcpConnectCallback connectCallback;

    MinaSocket(int readBufferSize, int writeTimeout, SSLContext sslContext) {
        this.readBufferSize = readBufferSize;
        this.writeTimeout = writeTimeout;
        this.sslContext = sslContext;
    }

    @Override
    public void setProcessPayload(ReceiveDataCallback callback) {
        receiveDataCallback = callback;
    }

    @Override
    public void setConnectCallback(TcpConnectCallback callback) {
        connectCallback = callback;
    }

    @Override
    public int connect(String ip, int port, long timeout, boolean tls) {
        String key = getKey(ip, port);
        TcpClient client = clients.get(key);
        if (client != null) {
            if (client.isConnect()) {
                return 0;
            }
            // A stale client is closed before its entry is replaced, so its connector is disposed.
            client.close();
        }
        client = new TcpClient(ip, port, receiveDataCallback, connectCallback);
        // The client is stored before connecting, so a failed attempt leaves a disconnected entry
        // that the next connect replaces.
        clients.put(key, client);
        // The context is passed only when tls is true. If init was given a null context, no TLS
        // filter is added even then.
        return client.connect(timeout, readBufferSize, writeTimeout, tls ? sslContext : null);
    }

    @Override
    public TcpClient getTcpClient(String ip, int port) {
        return clients.get(getKey(ip, port));
    }

    @Override
    public Map<String, TcpClient> getTcpClients() {
        // Returns the stored map itself, so changes made by the caller affect the clients held
        // here.
        return clients;
    }

    @Override
    public void disconnect(String ip, int port) {
        TcpClient client = clients.remove(getKey(ip, port));
        if (client != null) {
            client.close();
        }
    }

    private String getKey(String ip, int port) {
        return ip + "_" + port;
    }
}
