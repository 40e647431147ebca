/*
 * Turns Wi-Fi broadcasts into two callbacks for pairing: onConnected once the phone has joined the
 * expected SSID and holds an IP, and onPasswordError on an authentication failure.
 * setDeviceWifiSsid sets the expected SSID and whether it must match in full. It also resets the
 * connected flag, so the next matching connection is reported again. Only NETWORK_STATE_CHANGED
 * and SUPPLICANT_STATE_CHANGED actions are handled, so the receiver must be registered for them.
 */
package iot.moershu.com.pairingnetlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import java.util.List;

import iot.moershu.com.commonlib.utils.LogUtil;

/**
 * 监听 wifi 连接状态
 */
public class WifiConnectReceiver extends BroadcastReceiver {
    /**
     * Expected SSID without quotes. While it is empty, partial matching accepts any nonempty name,
     * because every string contains "".
     */
    private String ssid = "";
    /**
     * Keeps one connection from being reported twice; it is reset by a non-connected state, a
     * mismatched connection, an auth error or a new SSID.
     */
    private boolean isConnected = false;
    /**
     * True needs an exact SSID match; false only needs the current SSID to contain the expected
     * one.
     */
    private boolean isFullName = true;
    private ConnectedListener mConnectedListener;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            NetworkInfo.State state = networkInfo.getState();
            boolean isConnected = state == NetworkInfo.State.CONNECTED;
            if (isConnected) {
                // onConnected fires only on the first CONNECTED broadcast whose SSID matches and
                // whose IP is nonzero; repeats of it keep the flag. A CONNECTED broadcast of
                // another network clears the flag.
                if (wifiConnected(context) && mConnectedListener != null) {
                    if (!this.isConnected) {
                        this.isConnected = true;
                        mConnectedListener.onConnected(ssid);
                    }
                } else {
                    this.isConnected = false;
                }
            } else {
                this.isConnected = false;
            }
        } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // The value is -1 when the broadcast carries no error, so only an explicit
            // ERROR_AUTHENTICATING calls onPasswordError.
            int error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
            if (error == WifiManager.ERROR_AUTHENTICATING && mConnectedListener != null) {
                this.isConnected = false;
                mConnectedListener.onPasswordError();
            }
        }

    }

    /**
     * Once a listener is set, later calls are ignored.
     */
    public void setConnectedListener(ConnectedListener mConnectedListener) {
        if (this.mConnectedListener == null) {
            this.mConnectedListener = mConnectedListener;
        }
    }

    public void setDeviceWifiSsid(String ssid, boolean fullName) {
        this.ssid = ssid;
        this.isFullName = fullName;
        this.isConnected = false;
    }

    public interface ConnectedListener {
        void onConnected(String name);

        void onPasswordError();
    }

    /**
     * wifi是否已经连接
     *
     * @return true---连接成功
     */
    private boolean wifiConnected(Context context) {
        // The SSID of the saved configuration with the current network id is preferred over the
        // WifiInfo name; quotes are stripped from both, so "Dev_1234" becomes Dev_1234.
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMgr == null) {
            return false;
        }
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String name = wifiInfo.getSSID().replaceAll("\"", "");
        int id = wifiInfo.getNetworkId();
        List<WifiConfiguration> configuredNetworks = wifiMgr.getConfiguredNetworks();
        for (WifiConfiguration config : configuredNetworks) {
            if (config.networkId == id) {
                name = config.SSID.replaceAll("\"", "");
            }
        }
        LogUtil.i("onReceive:WifiConnectReceiver连接到网络" + name + ";ip-->" + wifiInfo.getIpAddress());
        // A zero address means none has been assigned yet, so the connection is not reported until
        // an IP is present.
        return checkWifiName(name) && wifiInfo.getIpAddress() != 0;
    }

    /**
     * wifi名称核实
     *
     * @return true--名称符合要求
     */
    private boolean checkWifiName(String wifiSSID) {
        if (isFullName) {
            // With ssid Dev, partial matching accepts Dev_1234, while full matching accepts only
            // Dev.
            return !TextUtils.isEmpty(wifiSSID) && wifiSSID.equals(ssid);
        } else {
            return !TextUtils.isEmpty(wifiSSID) && wifiSSID.contains(ssid);
        }
    }
}
