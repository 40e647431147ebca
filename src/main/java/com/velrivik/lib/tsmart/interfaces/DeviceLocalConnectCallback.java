/*
 * Listener told when a local TBLocalDevice connection changes status.
 */
package com.velrivik.lib.tsmart.interfaces;

import com.velrivik.lib.tsmart.entity.TBLocalDevice;

public interface DeviceLocalConnectCallback {

    void onStatusChanged(TBLocalDevice device);
}
