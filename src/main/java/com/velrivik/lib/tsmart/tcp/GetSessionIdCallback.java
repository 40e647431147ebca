/*
 * Callback that reports the result of a session request for one address.
 */
package com.velrivik.lib.tsmart.tcp;

public interface GetSessionIdCallback {
    void onGetSession(int result, String ip, int port);
}
