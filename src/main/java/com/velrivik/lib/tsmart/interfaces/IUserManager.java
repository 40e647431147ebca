/*
 * Supplies the current user's token, phone, email and login state to the SDK.
 */
package com.velrivik.lib.tsmart.interfaces;

/**
 * 由应用提供的当前用户信息。
 */
public interface IUserManager {

    /**
     * 云端登录使用的token
     */
    String getToken();

    String getPhone();

    String getEmail();

    /**
     * 用户是否已登录；未登录时推送只入队不分发
     */
    boolean hasLogin();
}
