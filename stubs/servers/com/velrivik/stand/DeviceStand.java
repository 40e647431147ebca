/*
 * Stand-in for the toilet's Wi-Fi module in AP (pairing) mode, which can't be had here. Plain TCP
 * on 127.0.0.1, port 10086 by default, frames of JniEncrypt. It answers key exchange (0), local
 * login (13 {} -> {status 0, uid, type: product id}), heartbeat (3) and network setup (82 {ssid,
 * passwd, key_mgmt, utc_time, timezone} -> status 0), and remembers the network it was told.
 */
package com.velrivik.stand;

import org.json.JSONObject;

public class DeviceStand extends FrameServer {

    public static final int DEFAULT_PORT = 10086;

    private final String uid;
    private final String productId;
    private volatile JSONObject network;

    public DeviceStand(String uid, String productId) {
        this.uid = uid;
        this.productId = productId;
    }

    public static void main(String[] args) throws Exception {
        DeviceStand stand = new DeviceStand(args.length > 0 ? args[0] : "stand-device-1", args.length > 1 ? args[1] : "YOUR_PRODUCT_ID");
        System.out.println("DeviceStand listening on 127.0.0.1:" + stand.start(DEFAULT_PORT));
        Thread.currentThread().join();
    }

    /** The cmd-82 request it was last told ({ssid, passwd, key_mgmt, utc_time, timezone}), or null. */
    public JSONObject network() {
        return network;
    }

    @Override
    protected void onRequest(Conn conn, JSONObject request) throws Exception {
        switch (request.optInt("cmd")) {
            case 13:
                conn.send(reply(request, 0).put("uid", uid).put("type", productId));
                break;
            case 82:
                // This only stores the network; the stand never joins it, whereas the real module
                // would leave pairing mode and connect.
                network = request;
                conn.send(reply(request, 0));
                break;
            case 3:
                conn.send(reply(request, 0));
                break;
            default:
                conn.send(reply(request, 1));
                break;
        }
    }
}
