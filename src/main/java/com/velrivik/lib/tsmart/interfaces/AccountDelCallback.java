package com.velrivik.lib.tsmart.interfaces;

/**
 * 账号删除回调。账号删除的推送（infoType 7）按踢下线处理，见 {@link AccountKickCallback}。
 */
public interface AccountDelCallback {
}
