/*
 * Listener receiving an ITBDevice whenever its location is updated.
 */
package com.velrivik.lib.tsmart.interfaces;

public interface DeviceLocationUpdateCallabck {

    void onLocationUpdate(ITBDevice itbDevice);
}
