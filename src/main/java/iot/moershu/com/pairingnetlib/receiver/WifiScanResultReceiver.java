/*
 * Turns each system Wi-Fi scan result into an ApWifiInfo with SSID, BSSID, a coarse auth type,
 * channel and signal level, and passes the list to the callback. Nothing happens until a callback
 * is set and the receiver is registered for SCAN_RESULTS_AVAILABLE_ACTION. The list is rebuilt on
 * every broadcast, one entry per scan result, and duplicate SSIDs are kept.
 */
package iot.moershu.com.pairingnetlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.velrivik.lib.tsmart.entity.ApWifiInfo;
import com.velrivik.lib.tsmart.interfaces.ScanWifiListCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听 wifi 扫描结果状态
 */
public class WifiScanResultReceiver extends BroadcastReceiver {

    /**
     * While this is null, scan broadcasts are ignored.
     */
    private ScanWifiListCallback mScanWifiListCallback;

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiMgr = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction()) && wifiMgr != null) {
            //wifi扫描结果
            List<ScanResult> scanResults = wifiMgr.getScanResults();
            if (null != scanResults && mScanWifiListCallback != null) {
                List<ApWifiInfo> wifiInfoList = new ArrayList<>();
                for (ScanResult info : scanResults) {
                    ApWifiInfo wifiInfo = new ApWifiInfo();
                    wifiInfo.setSsid(info.SSID);
                    wifiInfo.setBssid(info.BSSID);
                    // WPA is checked before WEP, so [WPA2-PSK-CCMP][ESS] gives WPA and [WEP][ESS]
                    // gives WEP. Anything else, such as [ESS] alone, counts as OPEN; empty
                    // capabilities default to WPA.
                    if (!TextUtils.isEmpty(info.capabilities)) {
                        if (info.capabilities.toUpperCase().contains("WPA")) {
                            wifiInfo.setAuth("WPA");
                        } else if (info.capabilities.toUpperCase().contains("WEP")) {
                            wifiInfo.setAuth("WEP");
                        } else {
                            wifiInfo.setAuth("OPEN");
                        }
                    } else {
                        wifiInfo.setAuth("WPA");
                    }
                    // Below M the channel is left unset on the ApWifiInfo.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // The channel number is worked out from the frequency.
                        wifiInfo.setChannel(channelOf(info.frequency));
                    }
                    // level is the received signal strength in dBm.
                    wifiInfo.setRssi(info.level);
                    wifiInfoList.add(wifiInfo);
                }
                mScanWifiListCallback.scanWifiResult(wifiInfoList);
            }
        }
    }

    /**
     * Channel number of a frequency in MHz: 2412 gives 1, 2484 gives 14, 5180 gives 36, 5955 gives 1
     * (6 GHz).
     */
    public static int channelOf(int frequency) {
        if (frequency == 2484) return 14;
        // 2.4 GHz channels are 5 MHz apart from channel 1 at 2412: 2437 gives (2437-2407)/5 = 6.
        // 2484 breaks that spacing, so it is handled above.
        if (frequency < 5000) return (frequency - 2407) / 5;
        return frequency < 5950 ? (frequency - 5000) / 5 : (frequency - 5950) / 5;
    }

    public void setScanWifiListCallback(ScanWifiListCallback mScanWifiListCallback) {
        this.mScanWifiListCallback = mScanWifiListCallback;
    }
}
