/*
 * Starts and stops the TCP command, serial and heartbeat singletons as a group and exposes them
 * through their interfaces. init runs the command manager first, then serial, then heartbeat.
 * release follows the same order and also empties KeyCache.
 */
package com.velrivik.lib.tsmart.tcp;

import android.content.Context;

import com.velrivik.lib.tsmart.tcp.hearter.IHeartbeatManager;
import com.velrivik.lib.tsmart.tcp.other.ISerialManager;
import com.velrivik.lib.tsmart.tcp.other.KeyCache;
import com.velrivik.lib.tsmart.tcp.send.ICommandManager;

import javax.net.ssl.SSLContext;

public class CommandFactory {

    public static void init(Context context, String appId, String companyId, SSLContext tsslContext) {
        // Only the command manager receives the app id, company id and SSL context.
        CommandManager.getInstance().init(context, appId, companyId, tsslContext);
        SerialManager.getInstance().init(context);
        HeartbeatManager.getInstance().init();
    }

    public static void release() {
        CommandManager.getInstance().release();
        SerialManager.getInstance().release();
        HeartbeatManager.getInstance().release();
        KeyCache.instance().clearAll();
    }

    public static ICommandManager getCommandManager() {
        return CommandManager.getInstance();
    }

    public static ISerialManager getSerialManager() {
        return SerialManager.getInstance();
    }

    public static IHeartbeatManager getHeartbeatManager() {
        return HeartbeatManager.getInstance();
    }
}
