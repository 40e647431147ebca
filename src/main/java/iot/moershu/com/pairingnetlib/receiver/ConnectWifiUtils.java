/*
 * Joins a Wi-Fi network from its SSID, password and auth type, and can bind the process to a
 * network. Below Android Q, connectWifi turns Wi-Fi on, reuses a saved configuration whose quoted
 * SSID matches or adds one built from the auth type, then enables it. From Q on, it files a
 * NetworkRequest with a Wi-Fi specifier instead. The static context and callback link connectWifi
 * to releaseNetRequest, so releaseNetRequest does nothing until connectWifi has run once.
 */
package iot.moershu.com.pairingnetlib.receiver;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.PatternMatcher;
import android.text.TextUtils;

import java.util.List;

public class ConnectWifiUtils {

    /**
     * Kept from the latest connectWifi call so that releaseNetRequest can reach the
     * ConnectivityManager later.
     */
    private static Context context;
    /**
     * Callback of the request still registered; null before the first Q-and-later request and
     * after a release.
     */
    private static ConnectivityManager.NetworkCallback networkCallback;

    public static void connectWifi(Context context, String ssid, String password, String auth) {
        ConnectWifiUtils.context = context;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            //创建wifi配置信息
            ssid = "\"" + ssid + "\"";
            // WifiConfiguration takes the SSID and passphrase in double quotes, e.g. MyNet becomes
            // "MyNet"; the password gets quotes whatever the auth type, and isExist compares
            // against the quoted SSID.
            password = "\"" + password + "\"";
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            openWifi(wifiManager);
            // Looking up by the quoted SSID reuses a saved network rather than adding it a second
            // time.
            WifiConfiguration exits = isExist(wifiManager, ssid);
            int networkId = -1;
            if (exits == null) {
                WifiConfiguration configuration = createWifiConfiguration(auth, ssid, password);
                networkId = wifiManager.addNetwork(configuration);
            } else {
                networkId = exits.networkId;
            }
            // If addNetwork failed, networkId stays -1 and is passed to enableNetwork as it is.
            wifiManager.enableNetwork(networkId, true);
        } else {
            // The SSID is matched as a prefix, so "Dev" also matches "Dev_1234". An empty or "OPEN"
            // auth joins an open network; any other auth applies the passphrase as WPA2.
            WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                    .setSsidPattern(new PatternMatcher(ssid, PatternMatcher.PATTERN_PREFIX));
            if (!TextUtils.isEmpty(auth) && !"OPEN".equals(auth)) {
                builder.setWpa2Passphrase(password);
            }
            WifiNetworkSpecifier build = builder.build();
            // Removing NET_CAPABILITY_INTERNET lets a Wi-Fi network without internet access
            // satisfy the request.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(build)
                    .build();
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // An earlier request (e.g. of a retry) is released before its callback is replaced.
            releaseNetRequest();
            // A plain NetworkCallback overrides nothing, so it only holds the request open until
            // it is unregistered; routing traffic over the network is left to
            // bindProcessToNetwork.
            networkCallback = new ConnectivityManager.NetworkCallback();
            if (connectivityManager != null) {
                connectivityManager.requestNetwork(request, networkCallback);
            }
        }
    }

    /**
     * Unregistering the callback lets the system drop the Q-and-later network request; nulling it
     * makes a second call do nothing.
     */
    public static void releaseNetRequest() {
        if (null != context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null && networkCallback != null) {
                connectivityManager.unregisterNetworkCallback(networkCallback);
                networkCallback = null;
            }
        }
    }

    /**
     * 创建wifi配置
     */
    private static WifiConfiguration createWifiConfiguration(String auth, String ssid, String preSharedKey) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = ssid;
        if (TextUtils.isEmpty(auth)) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            return configuration;
        }
        // Empty auth and OPEN use key management NONE, and WPA stores the key as preSharedKey. Any
        // other value, WEP for example, puts the key in WEP slot 0 with the WEP40 group cipher.
        switch (auth) {
            case "OPEN":
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
            case "WPA":
                configuration.preSharedKey = preSharedKey;
                break;
            default:
                configuration.wepKeys[0] = preSharedKey;
                configuration.wepTxKeyIndex = 0;
                configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                configuration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                break;
        }
        return configuration;
    }

    /**
     * 判断是SSID对应得网络是否存在
     *
     * @param ssid        网络名称
     * @return null--表示不存在，有值--已经存在的wifi配置信息
     */
    private static WifiConfiguration isExist(WifiManager wifiManager, String ssid) {
        // The match is exact against the saved SSID, which is quoted. A null or empty list gives
        // null.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (null != configuredNetworks && configuredNetworks.size() > 0) {
            for (WifiConfiguration config : configuredNetworks) {
                if (null != config.SSID && config.SSID.equals(ssid)) {
                    return config;
                }
            }
        }
        return null;
    }

    /**
     * 检测系统wifi状态，如果未开启则打开
     */
    private static void openWifi(WifiManager wifiManager) {
        // This only asks for Wi-Fi to be turned on; it does not wait for the radio before the
        // network is added.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Routes the process's default traffic through the given network: the static call is used
     * below Marshmallow, the instance method from M on; passing null removes the binding.
     */
    public static void bindProcessToNetwork(Context context, Network network) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ConnectivityManager.setProcessDefaultNetwork(network);
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.bindProcessToNetwork(network);
            }
        }
    }
}
