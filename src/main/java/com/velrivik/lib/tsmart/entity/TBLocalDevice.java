/*
 * Describes a device reached directly on the local network by IP and port, with its uid, product,
 * connection flag and auto-reconnect setting. It is an Observable: notifyDataPointUpdate marks it
 * as changed and passes the new point list to every registered Observer.
 */
package com.velrivik.lib.tsmart.entity;

import com.velrivik.lib.itv.TBAttribute;

import java.util.List;
import java.util.Observable;

/**
 * 局域网直连的设备（配网时的AP设备）。数据点更新通知给观察者，参数为 List&lt;TBAttribute&gt;。
 */
public class TBLocalDevice extends Observable {

    private String localIp;
    private int localPort;
    private String uid;
    private String productId;
    /**
     * Only a flag set by callers; nothing in this class ties it to a socket.
     */
    private boolean connect;
    /**
     * 断开后是否自动重连
     */
    private boolean autoConnect = true;

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }

    public int getLocalPort() {
        return localPort;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public boolean isConnect() {
        return connect;
    }

    public void setConnect(boolean connect) {
        this.connect = connect;
    }

    public boolean isAutoConnect() {
        return autoConnect;
    }

    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }

    public void notifyDataPointUpdate(List<TBAttribute> attributes) {
        // Without setChanged, notifyObservers would not call any observer.
        setChanged();
        notifyObservers(attributes);
    }
}
