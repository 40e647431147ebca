/*
 * Reads the current Wi-Fi state: whether it is connected, the network name and access point
 * address, and the gateway IP as dotted text.
 */
package iot.moershu.com.datalib.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager

object NetworkUtils {

    fun isWifiConnect(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // False when the system has no Wi-Fi network info.
        return manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)?.isConnected == true
    }

    /**
     * 当前WiFi信息：[0] SSID（去掉引号，取不到时为空），[1] BSSID
     */
    fun getWifiInfo(context: Context): Array<String> {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val info = wifiManager.connectionInfo
        var ssid = info?.ssid ?: ""
        if (ssid == WifiManager.UNKNOWN_SSID) {
            ssid = ""
        }
        // Length above 1 keeps a lone quote mark from being cut; the name Home wrapped in quote
        // marks becomes Home.
        if (ssid.length > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length - 1)
        }
        return arrayOf(ssid, info?.bssid ?: "")
    }

    /**
     * 当前WiFi网关的IP，连上设备热点时即设备的地址
     */
    fun getHostIp(context: Context): String {
        val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifiManager.dhcpInfo?.gateway ?: 0
        return "${ip and 0xFF}.${ip shr 8 and 0xFF}.${ip shr 16 and 0xFF}.${ip shr 24 and 0xFF}"
    }
}
