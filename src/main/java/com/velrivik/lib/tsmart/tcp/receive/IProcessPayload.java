/*
 * Declares the receive side: a socket data callback that also passes parsed replies on and lets a
 * command callback be set.
 */
package com.velrivik.lib.tsmart.tcp.receive;

import com.velrivik.lib.mina.socket.ReceiveDataCallback;
import com.velrivik.lib.tsmart.interfaces.CommandCallback;
import com.velrivik.lib.tsmart.interfaces.ICommandReceive;

public interface IProcessPayload extends ReceiveDataCallback {

    /**
     * 数据接收回调
     *
     * @param receive 应答信息
     */
    void progressMessage(ICommandReceive receive);

    /**
     * 设置回调
     */
    void setPayloadCallback(CommandCallback callback);

}
