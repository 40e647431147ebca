/*
 * Integer codes that tell onCommandSend which path a command result came from.
 */
package com.velrivik.lib.tsmart.tcp;

/**
 * 事件分发类型
 */
public interface EventType {

    int TYPE_SESSION = 1;

    int TYPE_SEND = 2;

    int TYPE_TIMEOUT = 3;

    int TYPE_TCP = 4;

    int TYPE_RECEIVE_DATA = 5;


}
