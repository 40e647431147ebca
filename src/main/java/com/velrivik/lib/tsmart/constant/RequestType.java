/*
 * Dispatch modes stored in RequestConfig.type, choosing how unanswered earlier messages and send
 * intervals are handled.
 */
package com.velrivik.lib.tsmart.constant;

public class RequestType {

    public static final int NORMAL = 0;//云端、本地都发，如果上一条消息未收到回复则先发送上一条，后发再一条
    public static final int ONLY_REQUEST = 1;//云端、本地都发，如果上一条消息未收到回复，取消上一条消息，只发送最新发出的命令
    public static final int REQUEST_ONCE = 2; //本地发送间隔为零，远程则为原来间隔
}
