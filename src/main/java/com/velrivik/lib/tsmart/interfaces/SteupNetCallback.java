/*
 * Listener receiving the reply to a network-setup command.
 */
package com.velrivik.lib.tsmart.interfaces;

public interface SteupNetCallback {

    void onReceiveSteupNet(ICommandReceive commandReceive);
}
