package com.velrivik.lib.tsmart.tcp.send;

import com.velrivik.lib.tsmart.interfaces.ICommand;

/**
 * Reports when commands time out.
 */
public interface TimeoutCallback {
    /**
     *  超时结果的返回
     * @param timeoutCount 超时的个数
     * @param command 指令
     */
    void onTimeout(int timeoutCount, ICommand command);

    /**
     *  再次进行超时的监测
     *
     */
    void recheckTimeout();
}
