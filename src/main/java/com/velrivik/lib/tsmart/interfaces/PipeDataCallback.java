/*
 * Listener receiving raw byte buffers from a device data pipe.
 */
package com.velrivik.lib.tsmart.interfaces;

public interface PipeDataCallback {
    void onPipeData(byte[] buf);
}
