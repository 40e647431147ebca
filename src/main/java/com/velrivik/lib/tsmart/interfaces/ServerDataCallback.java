/*
 * Listener for command replies received from the server.
 */
package com.velrivik.lib.tsmart.interfaces;

public interface ServerDataCallback {

    /**
     * 服务端返回数据回调
     *
     * @param commandReceive
     */
    void onServerReceiveData(ICommandReceive commandReceive);
}
