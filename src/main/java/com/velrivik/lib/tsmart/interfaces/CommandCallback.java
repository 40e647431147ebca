package com.velrivik.lib.tsmart.interfaces;

/**
 * 消息返回回调
 */
public interface CommandCallback {

    /**
     * 消息回调
     * @param commandReceive
     */
    void onProgressMessage(ICommandReceive commandReceive);
}
