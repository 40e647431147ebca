package com.velrivik.lib.tsmart.tcp.other;

import com.velrivik.tbencrypt.JniEncrypt;

import java.util.Observable;

/**
 * 主要用来存储SessionId列表。
 */
public class KeyCache extends Observable {

    private static volatile KeyCache keyCache;


    /**
     * Double-checked locking; keyCache is volatile, so no thread sees a partly built instance.
     */
    public static KeyCache instance() {
        if (keyCache == null) {
            synchronized (KeyCache.class) {
                if (keyCache == null) {
                    keyCache = new KeyCache();
                }
            }
        }
        return keyCache;
    }

    private KeyCache() {

    }

    /**
     * Keys have the form ip_port, so the same ip on two ports keeps two separate session keys.
     */
    private String getKey(String ip, int port) {
        return ip + "_" + port;
    }

    /**
     * 是否有SessionId
     *
     * @param ip   设备Server的IP地址
     * @param port 设备Server的端口号
     * @return true is has SessionId
     */
    public boolean hasServerSessionId(String ip, int port) {
        return JniEncrypt.getInstance().isKey(getKey(ip, port));
    }

    /**
     * Observers receive the ip_port key string as the notify argument.
     */
    public void notifChange(String ip, int port) {
        setChanged();
        notifyObservers(getKey(ip, port));
    }

    /**
     * 删除SessionId
     *
     * @param ip   IP
     * @param port Port
     */
    public void removeSessionId(String ip, int port) {
        JniEncrypt.getInstance().removeKey(getKey(ip, port));
    }

    public void clearAll() {
        JniEncrypt.getInstance().removeAllKey();
    }

    /**
     * Observers are dropped first and every native key is removed; the next instance() call then
     * builds a new, empty cache.
     */
    public void release() {
        deleteObservers();
        clearAll();
        keyCache = null;
    }


}
