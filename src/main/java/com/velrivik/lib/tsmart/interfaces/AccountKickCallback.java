package com.velrivik.lib.tsmart.interfaces;

/**
 * 账号被踢下线（或被删除）回调。
 */
public interface AccountKickCallback {

    /**
     * @param code 错误码，49 表示账号在别处登录或已删除
     * @param msg  说明
     */
    void onAccountKick(int code, String msg);
}
