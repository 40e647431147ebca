/*
 * Wraps one MINA NioSocketConnector and its session for a fixed ip and port, and acts as the
 * connector's handler. connect builds the filter chain, waits for the session and returns 0 or
 * 259. send writes through that session, and close ends both the session and the connector. MINA
 * calls sessionOpened, sessionClosed and messageReceived, which forward to the callbacks with the
 * address given at construction.
 */
package com.velrivik.lib.mina.socket.impl;

import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.mina.socket.TcpConnectCallback;
import com.velrivik.lib.tsmart.utils.MyLogger;

import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.future.WriteFuture;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.ssl.SslFilter;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.net.InetSocketAddress;

import javax.net.ssl.SSLContext;

/**
 * 一条TCP连接（Apache MINA）。收到的数据按包切分后逐包交给 ReceiveDataCallback。
 */
public class TcpClient extends IoHandlerAdapter {

    private final String ip;
    private final int port;
    private final ReceiveDataCallback receiveDataCallback;
    private final TcpConnectCallback connectCallback;
    private NioSocketConnector connector;
    private IoSession session;

    TcpClient(String ip, int port, ReceiveDataCallback receiveDataCallback, TcpConnectCallback connectCallback) {
        this.ip = ip;
        this.port = port;
        this.receiveDataCallback = receiveDataCallback;
        this.connectCallback = connectCallback;
    }

    /**
     * @return 0 成功，259 连接失败
     */
    int connect(long timeout, int readBufferSize, int writeTimeout, SSLContext sslContext) {
        connector = new NioSocketConnector();
        connector.setConnectTimeoutMillis(timeout);
        connector.getSessionConfig().setReadBufferSize(readBufferSize);
        // writeTimeout arrives in milliseconds while MINA takes seconds; e.g. 2500 ms gives 2, and
        // anything below 2000, including 0, gives 1.
        connector.getSessionConfig().setWriteTimeout(Math.max(1, writeTimeout / 1000));
        if (sslContext != null) {
            // The TLS filter is added before the frame codec, so incoming bytes are decrypted
            // before frames are cut.
            connector.getFilterChain().addLast("ssl", new SslFilter(sslContext));
        }
        connector.getFilterChain().addLast("frame", new ProtocolCodecFilter(new FrameCodecFactory()));
        // This object receives the session events, so the callbacks run on MINA's threads rather
        // than on the caller's.
        connector.setHandler(this);
        try {
            ConnectFuture future = connector.connect(new InetSocketAddress(ip, port));
            // awaitUninterruptibly also returns on timeout, so isConnected decides the outcome. A
            // timeout or a refused connection falls through to the 259 path.
            future.awaitUninterruptibly(timeout);
            if (future.isConnected()) {
                session = future.getSession();
                return 0;
            }
        } catch (Exception e) {
            // An exception thrown while connecting is logged and ends in the same failure path.
            MyLogger.commLog().i("TcpClient connect " + ip + ":" + port + " " + e);
        }
        // Disposes the connector, so a failed attempt keeps no I/O threads. 259 is the code that
        // MinaSocket passes on to its caller.
        close();
        return 259;
    }

    public boolean isConnect() {
        // Needs both a session and a live connection, so a session closed by the peer or by
        // exceptionCaught reads as not connected.
        return session != null && session.isConnected();
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    /**
     * @param timeout 等待写完成的时间（毫秒）
     * @return 是否已写出
     */
    public boolean send(byte[] data, int timeout) {
        if (data == null || !isConnect()) {
            return false;
        }
        // The array goes through the frame encoder unchanged. The write is asynchronous, and
        // timeout bounds how long the caller blocks.
        WriteFuture future = session.write(data);
        // False both when the wait times out and when the write did not succeed.
        return future.awaitUninterruptibly(timeout) && future.isWritten();
    }

    void close() {
        if (session != null) {
            session.closeNow();
        }
        if (connector != null) {
            // dispose(false) does not wait for MINA's threads to finish. Clearing the field makes
            // a second close skip this step.
            connector.dispose(false);
            connector = null;
        }
    }

    @Override
    public void sessionOpened(IoSession session) {
        if (connectCallback != null) {
            connectCallback.onTcpConnect(ip, port);
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        if (connectCallback != null) {
            connectCallback.onTcpDisConnect(ip, port);
        }
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        if (receiveDataCallback != null) {
            // Each message is one frame from FrameCodecFactory, or the raw remaining bytes when
            // the marker or length check failed.
            receiveDataCallback.progressMessage((byte[]) message, ip, port);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        MyLogger.commLog().i("TcpClient " + ip + ":" + port + " " + cause);
        // Closing the session here leads MINA to call sessionClosed, so the disconnect callback
        // follows an error.
        session.closeNow();
    }
}
